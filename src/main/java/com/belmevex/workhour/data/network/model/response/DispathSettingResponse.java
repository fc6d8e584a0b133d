/*
 * One dispatch setting row: id, show flag, info, type, text, field name and sequence. Each is a
 * plain field with accessors.
 */
package com.belmevex.workhour.data.network.model.response;

public class DispathSettingResponse {
    int fID;
    /**
     * IsShow and Type are plain ints, and this class gives their values no meaning.
     */
    int IsShow;
    String Info;
    int Type;
    String Text;
    String FieldName;
    int Sequence;

    public int getfID() {
        return fID;
    }

    public void setfID(int fID) {
        this.fID = fID;
    }

    public int getIsShow() {
        return IsShow;
    }

    public void setIsShow(int isShow) {
        IsShow = isShow;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    /**
     * FieldName has a setter but no getter, so nothing in this class reads it back.
     */
    public void setFieldName(String fieldName) {
        FieldName = fieldName;
    }

    public int getSequence() {
        return Sequence;
    }

    /**
     * Sequence is only stored; nothing here sorts rows by it.
     */
    public void setSequence(int sequence) {
        Sequence = sequence;
    }
}
