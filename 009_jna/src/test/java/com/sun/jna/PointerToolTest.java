package com.sun.jna;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PointerToolTest {

    @Test
    void peerIsTheNativeAddress() {
        Memory m = new Memory(16);
        assertEquals(Pointer.nativeValue(m), PointerTool.getPeer(m));
        assertEquals(Pointer.nativeValue(m.share(8)), PointerTool.getPeer(m.share(8)));
    }
}
