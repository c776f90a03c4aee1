/* Stand-in for DataFixerUpper's Codec: only the string codec a data component is saved with. */
package com.mojang.serialization;

public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override
        public String toString() { return "Codec[String]"; }
    };
}
