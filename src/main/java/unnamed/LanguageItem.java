package unnamed;

/**
 * SettingsStore's name for a language of the language menu: a KeyValueEntry (display name, code).
 */
public class LanguageItem extends KeyValueEntry {
}
