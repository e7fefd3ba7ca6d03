/*
 * Concatenates strings either in one static call or by chaining append on a builder seeded with a
 * start string and reading the result through toString.
 */
package app.util;

/**
 * Joins pieces of text such as paths, file names and scripts.
 */
public class PathBuilder {
    public final StringBuilder builder;

    public PathBuilder(String start) {
        builder = new StringBuilder(start);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * Appends the parts in argument order; with no arguments the result is an empty string.
     */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static PathBuilder builder(String start) {
        return new PathBuilder(start);
    }

    public PathBuilder append(String part) {
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
