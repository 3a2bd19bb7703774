/*
 * Holds two mutable ints, first and second, with plain getters and setters.
 */
package app.bus.event;

public class IntPair {
    private int first;
    private int second;

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getFirst() {
        return this.first;
    }

    public int getSecond() {
        return this.second;
    }

    /**
     * With this constructor second keeps the int default of 0.
     */
    public IntPair(int first) {
        super();
        this.setFirst(first);
    }

    public IntPair(int first, int second) {
        super();
        this.setFirst(first);
        this.setSecond(second);
    }
}
