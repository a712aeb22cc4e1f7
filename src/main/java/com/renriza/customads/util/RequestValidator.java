/*
 * Collects named string fields and, if any of them was null, builds an ErrorInfo listing all of
 * them. check stores each null as the text "null" and returns this for chaining; getError returns
 * null when no null was seen.
 */
package com.renriza.customads.util;

import com.renriza.customads.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

public class RequestValidator {

    private HashMap<String, String> fields = new HashMap<>();
    private boolean hasNull = false;
    private String name;


    public RequestValidator(String name) {
        this.name = name;
    }

    public RequestValidator check(String key, String value){
        if(value == null)
            hasNull = true;

        // A repeated key overwrites its earlier value, but a null once recorded stays recorded.
        fields.put(key, nullToString(value));
        return this;
    }

    public ErrorInfo getError(){
        ErrorInfo errorInfo;

        if(!hasNull){
            errorInfo = null;
        }else {
            String message = "Fields: [ ";

            // Entries come in HashMap order; fields a=x and b=null give "Fields: [ { a => x } { b
            // => null } ]", possibly with the two swapped.
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                message = message.concat("{ " + entry.getKey() + " => " + entry.getValue() + " } ");
            }

            message = message.concat("]");

            errorInfo = new ErrorInfo(name, "FieldsValidator", message);
        }

        return errorInfo;
    }

    private String nullToString(String value) {
        if (value == null)
            return "null";
        else
            return value;
    }
}
