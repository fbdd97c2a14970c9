package unnamed;

public final class ByteTables {

    // ASCII digit strings "1000" to "1110": the values 1 to 7 written as four binary digits,
    // lowest bit first. The arrays are never read.
    static {
        byte[] one = {49, 48, 48, 48};
        byte[] two = {48, 49, 48, 48};
        byte[] three = {49, 49, 48, 48};
        byte[] four = {48, 48, 49, 48};
        byte[] five = {49, 48, 49, 48};
        byte[] six = {48, 49, 49, 48};
        byte[] seven = {49, 49, 49, 48};
    }
}
