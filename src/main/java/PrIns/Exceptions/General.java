package PrIns.Exceptions;

import PrIns.Core;

import com.sun.jna.Memory;

/**
 * Raised when a call into the native library fails. The message is the library's error text.
 */
public class General extends Exception {
    public General(String message) {
        super(message);
    }

    /**
     * Asks the library for the calling thread's last error and throws it as a General.
     */
    public static void throwException() throws General {
        Core.gxParmGetError parms = new Core.gxParmGetError();
        // Caps how much error text the library may write back into the block.
        parms.maxlen = Core.GX_MAXLEN_VALUES.ErrValue;
        Memory buffer = parms.Create();
        Core.GX_CALL.gxlib.gx_call(0, Core.GX_CALL_GROUP_CODES.Error, buffer);
        // Must follow gx_call, since it picks up the text the library wrote into buffer.
        parms.Read(buffer);
        throw new General(parms.string);
    }
}
