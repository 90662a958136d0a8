/*
 * Standalone main that prints a byte constant, then values formatted by Integer.toOctalString and
 * Integer.toHexString, including a byte widened to int.
 */
package com.selvovel.glass3.library;

public class CommonTest {


    public static void main(String[] args){
        byte test = 0x31 ;
        System.out.println(test);
        int octalInt = 0x10;
        System.out.println(Integer.toOctalString(octalInt));

        System.out.println(Integer.toHexString(0x5555));
        byte b1 = 0x10;
        System.out.println(Integer.toHexString(b1));
    }
}
