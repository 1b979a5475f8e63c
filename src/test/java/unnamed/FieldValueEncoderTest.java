/*
 * Checks that FieldValueEncoder passes exactly one value per reset to its ObjectWriter, together
 * with the field and the flag given to reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FieldValueEncoderTest {

    @Test
    public void oneValueForEachReset() throws Exception {
        List<String> written = new ArrayList<>();
        // The writer records field, value and flag for strings and booleans, the only two types
        // encoded here.
        FieldValueEncoder encoder = new FieldValueEncoder(new ObjectWriter() {
            @Override
            public void writeString(FieldDescriptor field, String value, boolean flag) {
                written.add(field.name + "=" + value + "/" + flag);
            }

            @Override
            public void writeBoolean(FieldDescriptor field, boolean value, boolean flag) {
                written.add(field.name + "=" + value + "/" + flag);
            }
        });

        encoder.reset(new FieldDescriptor("name"), true);
        encoder.encode("kim");
        // A second encode before the next reset throws EncodingException and writes nothing, as
        // the final list shows.
        assertThrows(EncodingException.class, () -> encoder.encode(false));
        encoder.reset(new FieldDescriptor("admin"), false);
        encoder.encode(false);

        assertEquals(List.of("name=kim/true", "admin=false/false"), written);
    }
}
