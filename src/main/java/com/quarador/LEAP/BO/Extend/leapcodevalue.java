package com.quarador.LEAP.BO.Extend;

/**
 * One entry of a LEAP code table.
 */
public class leapcodevalue {
}
