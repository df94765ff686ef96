package app.image;

import app.data.KeyValue;

/**
 * One request header, the KeyValue that the REST base's callers name by its name.
 */
public class NameValue extends KeyValue {

    public NameValue(String name, String value) {
        super(name, value);
    }

    public String getName() {
        return getKey();
    }
}
