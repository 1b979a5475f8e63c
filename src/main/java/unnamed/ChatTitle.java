package unnamed;

/**
 * A row of chatTitle: one saved chat. Its _id is the group id of its messages in chatContent.
 */
public class ChatTitle {
    private int id;
    private String date;
    private String startTime;
    private String stopTime;
    private String connectTime;
    private String agentName;
    private String agentTel;

    public ChatTitle(int id, String date, String startTime, String stopTime, String connectTime,
                     String agentName, String agentTel) {
        this.id = id;
        this.date = date;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.connectTime = connectTime;
        this.agentName = agentName;
        this.agentTel = agentTel;
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getConnectTime() {
        return connectTime;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentTel() {
        return agentTel;
    }

    /**
     * The line the chat list shows: date, start - stop, the connected time in brackets, then the
     * agent's name and tel when they are known.
     */
    public String getTitle() {
        StringBuilder title = new StringBuilder();
        title.append(date).append(' ').append(startTime).append(" - ").append(stopTime)
                .append(" (").append(connectTime).append(')');
        if (agentName != null && !agentName.isEmpty()) {
            title.append(' ').append(agentName);
        }
        if (agentTel != null && !agentTel.isEmpty()) {
            title.append(' ').append(agentTel);
        }
        return title.toString();
    }
}
