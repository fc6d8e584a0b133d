/*
 * Reply to a modify call, with status and message both held as Strings.
 */
package com.belmevex.workhour.data.network.model.response;

public class ModifyResqponse {
    String Status;
    String Msg;

    public void setStatus(String status) {
        Status = status;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    @Override
    public String toString() {
        // The only way to read the fields back; a null field prints as "null".
        return "ModifyResqponse{Status=" + Status + ", Msg=" + Msg + "}";
    }
}
