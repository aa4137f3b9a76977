package com.obnefen.jdbc.base;

/**
 * The parameters of one execution: positions 1..count, each with an input slot (1) and an
 * output slot (2); an empty slot is null.
 */
public class BaseParameters {

    private static String footprint = "$Revision:   1.0  $";

    private BaseParameter[] slots;

    public BaseParameters(int count, BaseExceptions e) {
        slots = new BaseParameter[2 * count];
    }

    public int count() {
        return slots.length / 2;
    }

    public BaseParameter get(int position, int slot) {
        // Position p, slot s sits at 2p + s - 3: position 1 at 0 and 1, position 2 at 2 and 3. A
        // slot other than 1 or 2 lands on a neighbour's.
        return slots[2 * position + slot - 3];
    }

    public void set(int position, int slot, BaseParameter p) {
        slots[2 * position + slot - 3] = p;
    }

    public BaseParameter getInput(int position) {
        return get(position, 1);
    }

    public BaseParameter getOutput(int position) {
        return get(position, 2);
    }
}
