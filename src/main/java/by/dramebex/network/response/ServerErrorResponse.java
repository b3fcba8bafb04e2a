/*
 * Holds an error report: name, message and type strings plus an int code and an int status.
 * Nothing is checked, so the strings may be null and the ints hold whatever is passed.
 */
package by.dramebex.network.response;

public final class ServerErrorResponse {

    private final String name;
    private final String message;
    private final int code;
    private final int status;
    private final String type;

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public ServerErrorResponse(String name, String message, int code, int status, String type) {
        this.name = name;
        this.message = message;
        this.code = code;
        this.status = status;
        this.type = type;
    }
}
