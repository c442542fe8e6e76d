package com.xl.basic.network.auth.signature;

/**
 * A name and value pair of a signed request; sorts by name, then value.
 */
public class Parameter implements Comparable<Parameter> {

    public final String name;
    public final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int compareTo(Parameter other) {
        int result = name.compareTo(other.name);
        return result != 0 ? result : value.compareTo(other.value);
    }
}
