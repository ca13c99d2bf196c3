package net.landelio.chinajoy.entity.bean;

/**
 * The reply envelope {code, msg, data}. Gson fills code and msg (a numeric code becomes its text,
 * e.g. "200"); the HTTP util also puts the data part, as JSON text, in strData.
 */
public class ResponseBody {
    public String code;
    public String msg;
    public String strData;

    public String getCode() {
        return code;
    }

    /**
     * True only for code "200".
     */
    public boolean isOk() {
        return "200".equals(code);
    }
}
