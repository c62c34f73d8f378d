/*
 * Bridges Java to a native library through JNA, where every operation goes through the single
 * entry gx_call(handle, code, parameter block). Each gxParm class describes one native parameter
 * struct. Its static block feeds a type string or explicit sizes to PackingHelper to get the field
 * offsets and the total size. Create then copies the Java fields into a new SafeMemory at those
 * offsets, the native call runs, and Read copies any outputs back into the fields. gxModule owns
 * an integer handle that is opened through OpenModule and released through CloseHandle, and it
 * builds its property, info and transaction calls from these structs. Call codes are formed by
 * OR-ing a group code with a function number, and a zero return from gx_call is handed to
 * General.throwException.
 */
package PrIns;

import PrIns.Exceptions.General;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds only nested types and no state of its own, so each piece is reached as Core.Name.
 */
public class Core {
    /**
     * Each group code has its low 16 bits clear so that GX_CALL_MODULE_CODES can OR a function
     * number into them. GlobalFree uses Memory on its own, with no function number added, as a
     * complete call code.
     */
    public class GX_CALL_GROUP_CODES {
        public static final int Error = 0x10010000;
        public static final int Memory = 0x10020000;
        public static final int Module = 0x10030000;
        public static final int Variant = 0x10040000;
        public static final int RawImage = 0x11040000;
        public static final int ImageExt = 0x110C0000;
    }

    /**
     * Each limit is a buffer length in characters minus one, leaving room for the terminator.
     * Callers allocate maxlen + 1 characters, so String gives 1023 usable characters in a
     * 1024-character buffer.
     */
    public static class GX_MAXLEN_VALUES {
        public static final int String = 1024 - 1;
        public static final int ErrValue = 256 - 1;
        public static final int PropValue = 256 - 1;
        public static final int Int = 33 - 1;
        public static final int Float = 65 - 1;
        public static final int Version = 21 - 1;
    }

    /**
     * A value of 0 means no native object is held, and gxModule.isValid tests exactly that.
     */
    public static class gxHANDLE {
        public int handle;
    }

    /**
     * Create allocates native memory laid out like the native struct and fills it from the Java
     * fields. Read copies output fields back after the call, from the block Create made or from
     * one the library hands back.
     */
    interface jnaStructureAdapter {
        Memory Create();

        void Read(Pointer buffer);
    }

    public static abstract class ParamStructureBase implements jnaStructureAdapter {
        /**
         * Alignment cap given to every PackingHelper below: a field is aligned to its own size or
         * to 8, whichever is smaller.
         */
        public static final int PACKING = 8;

        /**
         * Width in bytes of one native wide character, used to size every string buffer in this
         * file. It reads the os.name property on each call.
         */
        public static int getCharSize() {
            if (System.getProperty("os.name").startsWith("Windows")) {
                // Windows
                return 2;
            } else {
                // Non-windows
                return 4;
            }
        }

        /**
         * Allocates length + 1 characters so the terminator fits, writes the text through UniStr
         * and stores the block's address at offset. Every Create below passes a SafeMemory here,
         * so the new block stays referenced, and therefore allocated, for as long as the parameter
         * block lives. A null string stores a NULL pointer instead.
         */
        public static void StoreString(String s, Memory buffer, int offset) {
            if (s != null) {
                // "abc" needs 4 × 2 = 8 bytes on Windows and 4 × 4 = 16 bytes elsewhere.
                Memory sbuffer = new Memory((s.length() + 1) * getCharSize());
                PrIns_2.UniStr.setString(sbuffer, s);
                buffer.setPointer(offset, sbuffer);
            } else {
                buffer.setPointer(offset, Pointer.NULL);
            }
        }

        /**
         * Computes C-style field offsets one field at a time. offset is the running end of the
         * layout, so a helper describes a single struct and is then read with getSize, or cleared
         * with Reset before it is reused.
         */
        static public class PackingHelper {
            int offset = 0;
            int packing = PACKING;

            public int[] CreateFromString(String types) {
                int[] offsets = new int[types.length()];
                for (int i = 0; i < types.length(); i++) {
                    switch (types.charAt(i)) {
                        case 'P':
                            offsets[i] = AddVar(Native.POINTER_SIZE);
                            break;
                        case 'C':
                            offsets[i] = AddVar(1);
                            break;
                        case 'I':
                            offsets[i] = AddVar(4);
                            break;
                        case 'S':
                            offsets[i] = AddVar(Native.POINTER_SIZE);
                            break;
                    }
                }
                return offsets;
            }

            /**
             * Rounds the running offset up to a multiple of min(size, packing), returns that as
             * the field's offset and then advances past the field. For example, with packing 8 the
             * offset is 4 after an int; adding an 8-byte pointer rounds 4 up to 8, places the
             * pointer at 8 and moves the offset to 16. A size of 0 or less returns -1 and leaves
             * the offset unchanged.
             */
            public int AddVar(int size) {
                int res = -1;
                if (size > 0 && packing > 0) {
                    int n = size < packing ? size : packing;
                    boolean b_add = offset % n != 0;
                    // This is n times the ceiling of offset / n in integer arithmetic: one extra
                    // step is added only when the offset is not already a multiple of n.
                    offset = n * (offset / n + (b_add ? 1 : 0)); //packing
                    res = offset;
                    offset += size;
                }
                return res;
            }

            public void Reset() {
                offset = 0;
            }

            /**
             * Nonpositive values are ignored, so packing always stays positive.
             */
            public void setPacking(int value) {
                if (value > 0) {
                    packing = value;
                }
            }

            public int getPacking() {
                return packing;
            }

            /**
             * The total carries no tail padding. PI therefore measures 12 bytes with 8-byte
             * pointers, not a multiple of 8.
             */
            public int getSize() {
                return this.offset;
            }
        }
    }

    /**
     * A JNA Memory that remembers every non-NULL pointer written into it. JNA frees a Memory's
     * native block once the Memory object is garbage collected. Holding the Java references here
     * keeps nested blocks, such as string and value buffers, alive for as long as the outer
     * parameter block is reachable.
     */
    public static class SafeMemory extends Memory {
        // as memory object list
        final List<Pointer> pointers = new LinkedList<Pointer>();

        public SafeMemory(int size) {
            super(size);
        }

        /**
         * Only this setter is intercepted: pointers written through other setters, and NULL
         * pointers, are not recorded.
         */
        @Override
        public void setPointer(long offset, Pointer value) {
            super.setPointer(offset, value);
            if (value != Pointer.NULL) {
                pointers.add(value);
            }
        }
    }

    /**
     * The library is loaded by the static block the first time GX_CALL is touched, which is the
     * first gx_call made through gxModule.
     */
    static public class GX_CALL {
        public static GX_CALL_LIB gxlib = null;

        // module initialization Must occur before use
        static {
            // On Windows the full file name is given; elsewhere JNA resolves the plain name gxsd
            // using the platform's own library naming rules.
            if (System.getProperty("os.name").startsWith("Windows")) {
                gxlib = Native.loadLibrary("gxsd7.dll", GX_CALL_LIB.class);
            } else {
                gxlib = Native.loadLibrary("gxsd", GX_CALL_LIB.class);
            }
        }
    }

    /**
     * The single native entry point: hobject is a module handle or 0, what is a call code, and
     * parms points to that call's parameter block. gxModule treats a return of 0 as failure.
     */
    public interface GX_CALL_LIB extends Library {
        int gx_call(int hobject, int what, Pointer parms);
    }

    /**
     * Owns one native module handle. The handle is opened by the two-string constructor, can be
     * shared through the copy constructor, and is released by close or, if close was never called,
     * when the object is finalized.
     */
    public static class gxModule extends gxHANDLE {
        public gxModule() {
            handle = 0;
        }

        /**
         * Opens the module at once, so a failing open surfaces as a General thrown from the
         * constructor.
         */
        public gxModule(String modulename, String groupname) throws General {
            handle = 0;
            Open(modulename, groupname);
        }

        /**
         * Releases a still-open handle when the object is collected. After an explicit close the
         * handle is 0, so nothing more is sent.
         */
        @Override
        protected void finalize() throws Throwable {
            close();
            super.finalize();
        }

        /**
         * Sends the source's handle with the RefHandle code, then takes the same handle number.
         * Both objects then refer to one native module, and each sends CloseHandle for it on its
         * own close or finalize.
         */
        public gxModule(gxModule source) throws General {
            handle = source.RefHandle().handle;
        }

        public boolean isValid() {
            return handle != 0;
        }

        /**
         * Any handle already held is closed first. OpenModule is then sent with handle 0 because
         * no module exists yet, and the library writes the new handle into the block's int slot,
         * which Read copies back. If the call throws, handle stays 0, since close has already
         * cleared it.
         */
        private gxModule Open(String modulename, String groupname) throws General {
            gxParmOpenModule parms = new gxParmOpenModule();
            parms.modulename = modulename;
            parms.groupname = groupname;
            parms.handle = 0;
            Memory buffer = parms.Create();
            close();
            CallDirect(GX_CALL_MODULE_CODES.OpenModule, buffer);
            parms.Read(buffer);
            handle = parms.handle;
            return this;
        }

        /**
         * The close call is made only for a nonzero handle, which is then cleared.
         */
        public void close() throws General {
            gxParmCloseHandle parms = new gxParmCloseHandle();
            parms.handle = this.handle;
            Memory buffer = parms.Create();
            if (isValid()) {
                // handle is cleared only after the call succeeds; if CloseHandle throws, the old
                // handle is kept.
                CallDirect(GX_CALL_MODULE_CODES.CloseHandle, buffer);
                handle = 0;
            }
        }

        /**
         * Passes the address of a pointer slot that starts out pointing at a gxMODULEINFO block
         * holding version 0 and a NULL description. The library may replace that pointer, and Read
         * uses whatever address the slot holds after the call. With no open handle, the request is
         * sent with handle 0 instead.
         */
        public gxModuleInfo getModuleInfo() throws General {
            gxMODULEINFO info = new gxMODULEINFO();
            Memory buffer = info.Create();
            // the call receives a pointer to the info structure
            Memory infoptr = new Memory(Native.POINTER_SIZE);
            infoptr.setPointer(0, buffer);
            if (isValid()) {
                Call(GX_CALL_MODULE_CODES.GetModuleInfo, infoptr);
            } else {
                CallDirect(GX_CALL_MODULE_CODES.GetModuleInfo, infoptr);
            }
            // A NULL slot after a successful call is reported as null rather than as an empty info
            // object.
            if (infoptr.getPointer(0) == Pointer.NULL) {
                return null;
            }
            info.Read(infoptr.getPointer(0));
            return new gxModuleInfo().FromgxMODULEINFO(info);
        }

        /**
         * Reserves a 1024-character value buffer (the String limit plus the terminator) for the
         * library to fill, then reads the value back. A null name returns null without calling the
         * library.
         */
        public String getProperty(String name) throws General {
            if (name == null) {
                return null;
            }
            gxParmGetModuleProperty parms = new gxParmGetModuleProperty();
            parms.maxlen = GX_MAXLEN_VALUES.String;
            parms.name = name;
            Memory buffer = parms.Create();
            Call(GX_CALL_MODULE_CODES.GetModuleProperty, buffer);
            parms.Read(buffer);
            return parms.value;
        }

        public gxModule setProperty(String name, String value) throws General {
            gxParmSetModuleProperty parms = new gxParmSetModuleProperty();
            parms.name = name;
            parms.value = value;
            Call(GX_CALL_MODULE_CODES.SetModuleProperty, parms.Create());
            return this;
        }

        /**
         * Same flow as getProperty, but with a 33-character buffer. The text is parsed as an int,
         * so a non-numeric value throws NumberFormatException.
         */
        public int getIntProperty(String name) throws General {
            gxParmGetModuleProperty parms = new gxParmGetModuleProperty();
            parms.name = name;
            parms.maxlen = GX_MAXLEN_VALUES.Int;
            Memory buffer = parms.Create();
            Call(GX_CALL_MODULE_CODES.GetModuleProperty, buffer);
            parms.Read(buffer);
            return Integer.parseInt(parms.value);
        }

        /**
         * Formats with Integer.toString, so 42 is sent as the text "42".
         */
        public gxModule setIntProperty(String name, int value) throws General {
            setProperty(name, Integer.toString(value));
            return this;
        }

        /**
         * Uses a 65-character buffer and parses the text with Double.parseDouble, which throws
         * NumberFormatException on text that is not a number.
         */
        public double getFloatProperty(String name) throws General {
            gxParmGetModuleProperty parms = new gxParmGetModuleProperty();
            parms.name = name;
            parms.maxlen = GX_MAXLEN_VALUES.Float;
            Memory buffer = parms.Create();
            Call(GX_CALL_MODULE_CODES.GetModuleProperty, buffer);
            parms.Read(buffer);
            return Double.parseDouble(parms.value);
        }

        /**
         * Double.toString can switch to exponent form, so 0.00001 is sent as the text "1.0E-5".
         */
        public gxModule setFloatProperty(String name, double value) throws General {
            gxParmSetModuleProperty parms = new gxParmSetModuleProperty();
            parms.name = name;
            parms.value = Double.toString(value);
            Call(GX_CALL_MODULE_CODES.SetModuleProperty, parms.Create());
            return this;
        }

        /**
         * name and level are passed as given, and nothing is read back.
         */
        public gxModule SaveProperties(String name, int level) throws General {
            gxParmSaveModuleProperties parms = new gxParmSaveModuleProperties();
            parms.name = name;
            parms.level = level;
            Call(GX_CALL_MODULE_CODES.SaveModuleProperties, parms.Create());
            return this;
        }

        /**
         * Sends NULL as the parameter block, so the handle alone identifies the module; MPCommit
         * does the same.
         */
        public gxModule MPStartTransaction() throws General {
            Call(GX_CALL_MODULE_CODES.MPStartTransaction, Pointer.NULL);
            return this;
        }

        public gxModule MPCommit() throws General {
            Call(GX_CALL_MODULE_CODES.MPCommit, Pointer.NULL);
            return this;
        }

        /**
         * Uses a size-then-fetch exchange. The first call goes out with no list buffer and a size
         * of 0. If it throws, the block is read back for the size the library reported, rebuilt
         * with a buffer of that many characters, and sent again to be filled. Any General from the
         * first call is absorbed. If the first call succeeds, the block is never read back,
         * sproplist stays 0 and the method returns null. The same null result comes back when the
         * reported size is 0 or less.
         */
        public String[] getProperties(boolean b_value) throws General {
            String[] result = null;
            String separator = "\n";
            gxParmGetModuleProperties parms = new gxParmGetModuleProperties();
            parms.proplist = null;
            parms.separator = separator;
            parms.sproplist = 0;
            parms.b_value = b_value;
            Memory buffer = parms.Create();
            try {
                Call(GX_CALL_MODULE_CODES.GetModuleProperties, buffer);
            } catch (General e) {
                // take the reported list size and allocate for it
                parms.Read(buffer);
                // Create picks up the sproplist just read, so the rebuilt block carries a buffer
                // of sproplist + 1 characters.
                buffer = parms.Create();
            }
            if (parms.sproplist > 0) {
                Call(GX_CALL_MODULE_CODES.GetModuleProperties, buffer);
                parms.Read(buffer);
                if (parms.proplist != null) {
                    // String.split takes a regular expression. A lone newline matches literally,
                    // so "a\nb" gives {"a", "b"}, and trailing empty strings are dropped.
                    result = parms.proplist.split(separator);
                }
            }
            return result;
        }

        /**
         * Sends the call with this module's handle and turns a 0 return into an exception through
         * General.throwException. Otherwise it returns this, so calls can be chained.
         */
        public gxModule Call(int code, Pointer parms) throws General {
            if (0 == GX_CALL.gxlib.gx_call(handle, code, parms)) {
                General.throwException();
            }
            return this;
        }

        /**
         * Same as Call, but always passes handle 0. It serves the calls made here without an open
         * module handle: opening, closing, taking a reference, freeing memory and reading info
         * while invalid.
         */
        protected gxModule CallDirect(int code, Pointer parms) throws General {
            if (0 == GX_CALL.gxlib.gx_call(0, code, parms)) {
                General.throwException();
            }
            return this;
        }

        /**
         * Sends this handle in a raw 4-byte block with the RefHandle code and returns this; the
         * copy constructor reads handle from the returned object.
         */
        protected gxModule RefHandle() throws General {
            Memory buffer = new Memory(4);
            buffer.setInt(0, handle);
            CallDirect(GX_CALL_MODULE_CODES.RefHandle, buffer);
            return this;
        }

        /**
         * Sends buffer with a size of 0 in a gxParmGlobalRealloc block, under the bare Memory
         * group code and with no module handle.
         */
        public void GlobalFree(Pointer buffer) throws General {
            gxParmGlobalRealloc parms = new gxParmGlobalRealloc();
            parms.size = 0;
            parms.buffer = buffer;
            CallDirect(GX_CALL_GROUP_CODES.Memory, parms.Create());
        }

        /**
         * Each code ORs a function number into the low bits of the Module group; for example,
         * GetModuleProperty is 0x10030000 | 8 = 0x10030008.
         */
        static class GX_CALL_MODULE_CODES {
            public static final int OpenModule = GX_CALL_GROUP_CODES.Module | 0;
            public static final int CloseHandle = GX_CALL_GROUP_CODES.Module | 2;
            public static final int RefHandle = GX_CALL_GROUP_CODES.Module | 6;
            public static final int GetModuleInfo = GX_CALL_GROUP_CODES.Module | 4;
            public static final int GetModuleProperty = GX_CALL_GROUP_CODES.Module | 8;
            public static final int SetModuleProperty = GX_CALL_GROUP_CODES.Module | 10;
            public static final int SaveModuleProperties = GX_CALL_GROUP_CODES.Module | 14;
            public static final int GetModuleProperties = GX_CALL_GROUP_CODES.Module | 12;
            public static final int MPStartTransaction = GX_CALL_GROUP_CODES.Module | 16;
            public static final int MPCommit = GX_CALL_GROUP_CODES.Module | 17;
        }
    }

    /**
     * Plain value holder returned by getModuleInfo; it holds no native memory.
     */
    public static class gxModuleInfo {
        protected int version;
        protected String description;

        public gxModuleInfo() {
            version = 0;
            description = "";
        }

        public gxModuleInfo(gxModuleInfo mi) {
            version = mi.version;
            description = mi.description;
        }

        /**
         * Overwrites both fields, so a NULL native description leaves description null instead of
         * the empty default set by the constructor.
         */
        public gxModuleInfo FromgxMODULEINFO(gxMODULEINFO mi) {
            version = mi.version;
            description = mi.wdescription;
            return this;
        }

        public int getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Layout "IS": the version, then the description pointer. The library hands back its own
     * block, and a NULL description reads as null.
     */
    public static class gxMODULEINFO extends ParamStructureBase {
        public int version;
        public String wdescription;
        static final public int SIZE;
        static public int[] offsets;

        static {
            // With 8-byte pointers the int sits at 0 and the pointer is aligned up to 8, giving a
            // SIZE of 16. With 4-byte pointers the offsets are 0 and 4, and the SIZE is 8.
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("IS");
            SIZE = h.getSize();
        }

        /**
         * Starting from version 0 and a NULL description means a block the library leaves
         * untouched reads back as defaults.
         */
        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setInt(offsets[0], 0);
            buffer.setPointer(offsets[1], Pointer.NULL);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.version = buffer.getInt(offsets[0]);
            this.wdescription = null;
            if (buffer.getPointer(offsets[1]) != Pointer.NULL) {
                this.wdescription = PrIns_2.UniStr.getString(buffer.getPointer(offsets[1]));
            }
        }
    }

    /**
     * The two names are inputs; the handle is the output, which the library writes into the int
     * slot.
     */
    public static class gxParmOpenModule extends ParamStructureBase {
        public String modulename; //name of DLL/.SO library
        public String groupname;  //name of the special group in the library
        public int handle;
        static final public int SIZE;
        static public int[] offsets;

        static {
            // With 8-byte pointers the SSI layout is 0, 8 and 16, with a size of 20. With 4-byte
            // pointers it is 0, 4 and 8, with a size of 12.
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("SSI");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            ParamStructureBase.StoreString(this.modulename, buffer, offsets[0]);
            ParamStructureBase.StoreString(this.groupname, buffer, offsets[1]);
            // The handle slot is sent as 0 whatever the handle field holds.
            buffer.setInt(offsets[2], 0);
            return buffer;
        }

        /**
         * Only the handle is an output; the name pointers are not read back.
         */
        public void Read(Pointer buffer) {
            this.handle = buffer.getInt(offsets[2]);
        }
    }

    /**
     * The block is a single 4-byte int with no offsets table, the same shape that RefHandle sends.
     */
    public static class gxParmCloseHandle extends ParamStructureBase {
        public int handle;

        public Memory Create() {
            Memory buffer = new SafeMemory(4);
            buffer.setInt(0, this.handle);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.handle = buffer.getInt(0);
        }
    }

    /**
     * The layout is a name pointer, then a pointer to a value buffer the library writes into, then
     * the int maxlen.
     */
    static public class gxParmGetModuleProperty extends ParamStructureBase {
        public String name;
        public String value;
        public int maxlen;
        static final public int SIZE;
        static public int[] offsets;

        static {
            // Built with explicit AddVar calls rather than a type string, with the same result as
            // "SSI": offsets 0, 8 and 16 and 20 bytes in all with 8-byte pointers.
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = new int[3];
            offsets[0] = h.AddVar(Native.POINTER_SIZE);
            offsets[1] = h.AddVar(Native.POINTER_SIZE);
            offsets[2] = h.AddVar(4);
            SIZE = h.getSize();
        }

        /**
         * The value buffer of maxlen + 1 characters is always allocated, even when value is null,
         * because the result is read from it. Storing it through SafeMemory keeps it allocated
         * until the block is dropped. A non-null value is copied in first, so the buffer starts
         * out holding that text.
         */
        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            ParamStructureBase.StoreString(this.name, buffer, offsets[0]);
            Memory value_ptr = new Memory((this.maxlen + 1) * ParamStructureBase.getCharSize());
            buffer.setPointer(offsets[1], value_ptr);
            if (this.value != null) {
                PrIns_2.UniStr.setString(value_ptr, this.value);
            }
            buffer.setInt(offsets[2], this.maxlen);
            return buffer;
        }

        /**
         * maxlen is read back as well, so a length the library leaves in that slot replaces the
         * field.
         */
        public void Read(Pointer buffer) {
            if (buffer.getPointer(offsets[1]) == Pointer.NULL) {
                this.value = null;
            } else {
                this.value = PrIns_2.UniStr.getString(buffer.getPointer(offsets[1]));
            }
            this.maxlen = buffer.getInt(offsets[2]);
        }
    }

    /**
     * Input only: both strings are copied into new blocks, and Read does nothing.
     */
    static public class gxParmSetModuleProperty extends ParamStructureBase {
        public String name; //name of the property
        public String value; //value of the property
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("SS");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            ParamStructureBase.StoreString(this.name, buffer, offsets[0]);
            ParamStructureBase.StoreString(this.value, buffer, offsets[1]);
            return buffer;
        }

        public void Read(Pointer buffer) {
        }
    }

    /**
     * SI layout: the name pointer at 0 and level at the next 4-byte boundary, which is 8 with
     * 8-byte pointers.
     */
    public static class gxParmSaveModuleProperties extends ParamStructureBase {
        public String name;
        public int level;
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("SI");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            ParamStructureBase.StoreString(this.name, buffer, offsets[0]);
            buffer.setInt(offsets[1], this.level);
            return buffer;
        }

        public void Read(Pointer buffer) {
        }
    }

    /**
     * getProperties uses this block twice: first to learn the list size, then to receive the list
     * itself.
     */
    public static class gxParmGetModuleProperties extends ParamStructureBase {
        public String proplist; //list of property names sep by the separator parm
        public int sproplist;
        public String separator; //list separator
        public boolean b_value;
        static final public int SIZE;
        static public int[] offsets;

        static {
            // Fields in order: the list buffer pointer, its size, the separator pointer and the
            // flag. With 8-byte pointers they sit at 0, 8, 16 and 24, for 28 bytes in all.
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = new int[4];
            offsets[0] = h.AddVar(Native.POINTER_SIZE);
            offsets[1] = h.AddVar(4);
            offsets[2] = h.AddVar(Native.POINTER_SIZE);
            offsets[3] = h.AddVar(4);
            SIZE = h.getSize();
        }

        /**
         * The list buffer gets room for the larger of sproplist and the current text length, plus
         * a terminator; on Windows with sproplist 40 that is 41 × 2 = 82 bytes. When both are 0
         * the pointer is NULL, which is how the first getProperties call asks only for the size.
         */
        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            int ssize = this.sproplist;
            if (this.proplist != null && this.proplist.length() > ssize) {
                ssize = this.proplist.length();
            }
            if (ssize > 0) {
                //alloc to read
                Memory sproplist_ptr = new Memory((ssize + 1) * ParamStructureBase.getCharSize());
                if (this.proplist != null) {
                    PrIns_2.UniStr.setString(sproplist_ptr, this.proplist);
                }
                buffer.setPointer(offsets[0], sproplist_ptr);
            } else {
                buffer.setPointer(offsets[0], Pointer.NULL);
            }
            // The field's own sproplist is sent, not ssize, so the library sees the size it
            // reported even when a longer proplist made the buffer bigger.
            buffer.setInt(offsets[1], this.sproplist);
            ParamStructureBase.StoreString(this.separator, buffer, offsets[2]);
            // The flag is written as a single byte, 1 or 0, at the start of its 4-byte slot, and
            // Read tests only that byte.
            if (this.b_value) {
                buffer.setByte(offsets[3], (byte) 1);
            } else {
                buffer.setByte(offsets[3], (byte) 0);
            }
            return buffer;
        }

        /**
         * proplist and separator are cleared first, so a NULL pointer in the block leaves them
         * null.
         */
        public void Read(Pointer buffer) {
            this.proplist = null;
            this.separator = null;
            if (buffer.getPointer(offsets[0]) != Pointer.NULL) {
                this.proplist = PrIns_2.UniStr.getString(buffer.getPointer(offsets[0]));
            }
            this.sproplist = buffer.getInt(offsets[1]);
            if (buffer.getPointer(offsets[2]) != Pointer.NULL) {
                this.separator = PrIns_2.UniStr.getString(buffer.getPointer(offsets[2]));
            }
            this.b_value = buffer.getByte(offsets[3]) != 0;
        }
    }

    /**
     * P then I: the block pointer at 0 and the size at the next 4-byte boundary. GlobalFree sends
     * a size of 0.
     */
    public static class gxParmGlobalRealloc extends ParamStructureBase {
        public Pointer buffer;
        public int size;
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PI");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.buffer);
            buffer.setInt(offsets[1], this.size);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.buffer = buffer.getPointer(offsets[0]);
            this.size = buffer.getInt(offsets[1]);
        }
    }

    /**
     * Layout "ISI": the error code, the text buffer of maxlen characters plus the terminator, and
     * maxlen. Both code and text are read back.
     */
    public static class gxParmGetError extends ParamStructureBase {
        public int code;
        public String string;
        public int maxlen;
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("ISI");
            SIZE = h.getSize();
        }

        /**
         * The text buffer is zeroed so that it begins with a terminator even if the library writes
         * nothing into it.
         */
        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setInt(offsets[0], 0);
            Memory string_ptr = new Memory((this.maxlen + 1) * ParamStructureBase.getCharSize());
            string_ptr.clear();
            buffer.setPointer(offsets[1], string_ptr);
            buffer.setInt(offsets[2], this.maxlen);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.code = buffer.getInt(offsets[0]);
            this.string = PrIns_2.UniStr.getString(buffer.getPointer(offsets[1]));
            this.maxlen = buffer.getInt(offsets[2]);
        }
    }

    /**
     * pimage is sent as given and read back with the other fields, so any value the library writes
     * into that slot reaches the Java object.
     */
    public static class gxParmCreateImage extends ParamStructureBase {
        public Pointer pimage; // output
        public int format;
        public int xsize;
        public int ysize;
        public int sline;
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            // With 8-byte pointers, the four ints follow the pointer at 8, 12, 16 and 20, giving a
            // SIZE of 24.
            offsets = h.CreateFromString("PIIII");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.pimage);
            buffer.setInt(offsets[1], this.format);
            buffer.setInt(offsets[2], this.xsize);
            buffer.setInt(offsets[3], this.ysize);
            buffer.setInt(offsets[4], this.sline);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.pimage = buffer.getPointer(offsets[0]);
            this.format = buffer.getInt(offsets[1]);
            this.xsize = buffer.getInt(offsets[2]);
            this.ysize = buffer.getInt(offsets[3]);
            this.sline = buffer.getInt(offsets[4]);
        }
    }

    /**
     * Two ints, format at 0 and size at 4, 8 bytes in all. Both are sent and both are read back.
     */
    public static class gxParmGetPixelSize extends ParamStructureBase {
        int format;
        int size;
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = new int[2];
            offsets[0] = h.AddVar(4);
            offsets[1] = h.AddVar(4);
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setInt(offsets[0], this.format);
            buffer.setInt(offsets[1], this.size);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.format = buffer.getInt(offsets[0]);
            this.size = buffer.getInt(offsets[1]);
        }
    }

    /**
     * PPII: with 8-byte pointers the two pointers sit at 0 and 8, then buflen at 16 and format at
     * 20.
     */
    public static class gxParmLoadRawPixels extends ParamStructureBase {
        public Pointer pimage; // the object
        public Pointer buffer;
        public int buflen; //larger value assumes max allowed by the image
        public int format;
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PPII");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.pimage);
            buffer.setPointer(offsets[1], this.buffer);
            buffer.setInt(offsets[2], this.buflen);
            buffer.setInt(offsets[3], this.format);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.pimage = buffer.getPointer(offsets[0]);
            this.buffer = buffer.getPointer(offsets[1]);
            this.buflen = buffer.getInt(offsets[2]);
            this.format = buffer.getInt(offsets[3]);
        }
    }

    /**
     * Read copies nothing, so any result has to be taken from the locations that buffer and buflen
     * point to, not from this block.
     */
    public static class gxParmSaveImageToMem2 extends ParamStructureBase {
        public Pointer pimage;
        public Pointer buffer; //a Pointer to pointer
        public Pointer buflen;  //a Pointer to the size variable
        public String fileformat; //save as this format (default = self_format)
        public Pointer properties; //specification of the save props
        public Pointer comments; //image description
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            // With 8-byte pointers the six pointer-sized slots sit at 0, 8, 16, 24, 32 and 40,
            // giving a SIZE of 48. Only fileformat is copied into a new block; the other pointers
            // are stored as given.
            offsets = h.CreateFromString("PPPSPP");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.pimage);
            buffer.setPointer(offsets[1], this.buffer);
            buffer.setPointer(offsets[2], this.buflen);
            // A null fileformat is sent as NULL.
            ParamStructureBase.StoreString(this.fileformat, buffer, offsets[3]);
            buffer.setPointer(offsets[4], this.properties);
            buffer.setPointer(offsets[5], this.comments);
            return buffer;
        }

        public void Read(Pointer buffer) {
        }
    }

    /**
     * PPIIII: pdest at 0 and psrc at 8, then the four target ints at 16, 20, 24 and 28, giving a
     * SIZE of 32 with 8-byte pointers.
     */
    public static class gxParmConvertImage extends ParamStructureBase {
        public Pointer pdest; // output
        public Pointer psrc; // input
        public int format; //target format
        public int xsize; //target size
        public int ysize; //target size
        public int sline; //target line size
        static final public int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PPIIII");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.pdest);
            buffer.setPointer(offsets[1], this.psrc);
            buffer.setInt(offsets[2], this.format);
            buffer.setInt(offsets[3], this.xsize);
            buffer.setInt(offsets[4], this.ysize);
            buffer.setInt(offsets[5], this.sline);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.pdest = buffer.getPointer(offsets[0]);
            this.psrc = buffer.getPointer(offsets[1]);
            this.format = buffer.getInt(offsets[2]);
            this.xsize = buffer.getInt(offsets[3]);
            this.ysize = buffer.getInt(offsets[4]);
            this.sline = buffer.getInt(offsets[5]);
        }
    }

    /**
     * Two pointer slots built with AddVar, laid out the same as the type string "PP".
     */
    public static class gxParmDuplicateImage extends ParamStructureBase {
        public Pointer target; // output
        public Pointer source; // input
        static public final int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = new int[2];
            offsets[0] = h.AddVar(Native.POINTER_SIZE);
            offsets[1] = h.AddVar(Native.POINTER_SIZE);
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory result = new SafeMemory(SIZE);
            result.setPointer(offsets[0], this.target);
            result.setPointer(offsets[1], this.source);
            return result;
        }

        /**
         * Both slots are read back, so a target the library fills in becomes visible in the field.
         */
        public void Read(Pointer parms) {
            this.target = parms.getPointer(offsets[0]);
            this.source = parms.getPointer(offsets[1]);
        }
    }

    /**
     * Same two-pointer layout as gxParmDuplicateImage, with the output image first and the variant
     * second.
     */
    public static class gxParmImageFromVariant extends ParamStructureBase {
        public Pointer pimage; // output
        public Pointer variant; // input
        static public final int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = new int[2];
            offsets[0] = h.AddVar(Native.POINTER_SIZE);
            offsets[1] = h.AddVar(Native.POINTER_SIZE);
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory result = new SafeMemory(SIZE);
            result.setPointer(offsets[0], this.pimage);
            result.setPointer(offsets[1], this.variant);
            return result;
        }

        public void Read(Pointer parms) {
            this.pimage = parms.getPointer(offsets[0]);
            this.variant = parms.getPointer(offsets[1]);
        }
    }

    /**
     * PISIIIII: with 8-byte pointers the variant is at 0 and id at 8. The name pointer is aligned
     * up from 12 to 16, and the five ints follow at 24 to 40, giving a SIZE of 44.
     */
    public static class gxParmGetVariantInfo extends ParamStructureBase {
        public Pointer variant;
        public int id;
        public String namebuff;
        public int namebuffsize;
        public int type;
        public int size;
        public int nitems;
        public int nchildren;
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PISIIIII");
            SIZE = h.getSize();
        }

        /**
         * The name buffer gets namebuffsize characters when that is more than the current name
         * length plus one; otherwise it gets just enough for the name and its terminator. On
         * Windows, with namebuff "ab" and namebuffsize 10, 10 > 3, so the buffer is 20 bytes. The
         * size slot receives that byte count, not the character count, and Read copies the slot
         * back into namebuffsize.
         */
        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            int bufsize;
            int ssize = 0;
            if (this.namebuff != null) {
                ssize = this.namebuff.length();
            }
            if (this.namebuffsize > ssize + 1) {
                bufsize = this.namebuffsize * ParamStructureBase.getCharSize();
            } else {
                bufsize = (ssize + 1) * ParamStructureBase.getCharSize();
            }
            Memory namebuff_ptr = new Memory(bufsize);
            if (this.namebuff != null) {
                PrIns_2.UniStr.setString(namebuff_ptr, this.namebuff);
            }
            buffer.setPointer(offsets[0], this.variant);
            buffer.setInt(offsets[1], this.id);
            buffer.setPointer(offsets[2], namebuff_ptr);
            buffer.setInt(offsets[3], bufsize);
            buffer.setInt(offsets[4], this.type);
            buffer.setInt(offsets[5], this.size);
            buffer.setInt(offsets[6], this.nitems);
            buffer.setInt(offsets[7], this.nchildren);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.variant = buffer.getPointer(offsets[0]);
            this.id = buffer.getInt(offsets[1]);
            Pointer namebuff_ptr = buffer.getPointer(offsets[2]);
            if (namebuff_ptr == Pointer.NULL) {
                this.namebuff = null;
            } else {
                this.namebuff = PrIns_2.UniStr.getString(namebuff_ptr);
            }
            this.namebuffsize = buffer.getInt(offsets[3]);
            this.type = buffer.getInt(offsets[4]);
            this.size = buffer.getInt(offsets[5]);
            this.nitems = buffer.getInt(offsets[6]);
            this.nchildren = buffer.getInt(offsets[7]);
        }
    }

    /**
     * PSP: root at 0, path at 8 and item at 16, giving a SIZE of 24 with 8-byte pointers. The path
     * is copied into a new block, and item is read back after the call.
     */
    public static class gxParmGetVariantByPath extends ParamStructureBase {
        public Pointer root;
        public String path;
        public Pointer item; // output
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PSP");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.root);
            ParamStructureBase.StoreString(this.path, buffer, offsets[1]);
            buffer.setPointer(offsets[2], this.item);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.root = buffer.getPointer(offsets[0]);
            this.path = null;
            if (buffer.getPointer(offsets[1]) != Pointer.NULL) {
                this.path = PrIns_2.UniStr.getString(buffer.getPointer(offsets[1]));
            }
            this.item = buffer.getPointer(offsets[2]);
        }
    }

    public static class gxParmUpdateVariant extends ParamStructureBase {
        public Pointer variant; // output
        public int id;
        public String name;
        public int type;
        public int size;
        public int nitems;
        public Pointer data;
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            // With 8-byte pointers the last pointer is aligned up from 36 to 40, making the SIZE
            // 48.
            offsets = h.CreateFromString("PISIIIP");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.variant);
            buffer.setInt(offsets[1], this.id);
            ParamStructureBase.StoreString(this.name, buffer, offsets[2]);
            buffer.setInt(offsets[3], this.type);
            buffer.setInt(offsets[4], this.size);
            buffer.setInt(offsets[5], this.nitems);
            buffer.setPointer(offsets[6], this.data);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.variant = buffer.getPointer(offsets[0]);
            this.id = buffer.getInt(offsets[1]);
            this.name = null;
            if (buffer.getPointer(offsets[2]) != Pointer.NULL) {
                this.name = PrIns_2.UniStr.getString(buffer.getPointer(offsets[2]));
            }
            this.type = buffer.getInt(offsets[3]);
            this.size = buffer.getInt(offsets[4]);
            this.nitems = buffer.getInt(offsets[5]);
            this.data = buffer.getPointer(offsets[6]);
        }
    }

    /**
     * PP: source at 0 and target at 8. Both are read back, so a target the library creates shows
     * up after Read.
     */
    public static class gxParmDuplicateVariant extends ParamStructureBase {
        public Pointer source; // input
        public Pointer target; // create new, input output
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PP");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory result = new SafeMemory(SIZE);
            result.setPointer(offsets[0], this.source);
            result.setPointer(offsets[1], this.target);
            return result;
        }

        public void Read(Pointer parms) {
            this.source = parms.getPointer(offsets[0]);
            this.target = parms.getPointer(offsets[1]);
        }
    }

    /**
     * PI: variant at 0 and id at 8, giving a SIZE of 12 with 8-byte pointers.
     */
    public static class gxParmUpdateVariantID extends ParamStructureBase {
        public Pointer variant; // output
        public int id;
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PI");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.variant);
            buffer.setInt(offsets[1], this.id);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.variant = buffer.getPointer(offsets[0]);
            this.id = buffer.getInt(offsets[1]);
        }
    }

    /**
     * PIIIIP: the four ints fill 8 to 24, so data lands at 24 with no padding, giving a SIZE of 32
     * with 8-byte pointers.
     */
    public static class gxParmAddVariantValue extends ParamStructureBase {
        public Pointer varray; // output
        public int size;
        public int type;
        public int ix;
        public int nitems;
        public Pointer data;
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PIIIIP");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.varray);
            buffer.setInt(offsets[1], this.size);
            buffer.setInt(offsets[2], this.type);
            buffer.setInt(offsets[3], this.ix);
            buffer.setInt(offsets[4], this.nitems);
            buffer.setPointer(offsets[5], this.data);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.varray = buffer.getPointer(offsets[0]);
            this.size = buffer.getInt(offsets[1]);
            this.type = buffer.getInt(offsets[2]);
            this.ix = buffer.getInt(offsets[3]);
            this.nitems = buffer.getInt(offsets[4]);
            this.data = buffer.getPointer(offsets[5]);
        }
    }

    /**
     * PIIIIPI: target at 24 and tgtlen at 32, giving a SIZE of 36 with 8-byte pointers. Every
     * slot, tgtlen included, is read back after the call.
     */
    public static class gxParmVariantValue extends ParamStructureBase {
        public Pointer varray; // output
        public int size;
        public int type;
        public int ix;
        public int nitems;
        public Pointer target;
        public int tgtlen;
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PIIIIPI");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.varray);
            buffer.setInt(offsets[1], this.size);
            buffer.setInt(offsets[2], this.type);
            buffer.setInt(offsets[3], this.ix);
            buffer.setInt(offsets[4], this.nitems);
            buffer.setPointer(offsets[5], this.target);
            buffer.setInt(offsets[6], this.tgtlen);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.varray = buffer.getPointer(offsets[0]);
            this.size = buffer.getInt(offsets[1]);
            this.type = buffer.getInt(offsets[2]);
            this.ix = buffer.getInt(offsets[3]);
            this.nitems = buffer.getInt(offsets[4]);
            this.target = buffer.getPointer(offsets[5]);
            this.tgtlen = buffer.getInt(offsets[6]);
        }
    }

    /**
     * PIIISP: the name pointer is aligned up from 20 to 24 and item sits at 32, giving a SIZE of
     * 40 with 8-byte pointers. The name is copied into a new block, and on Read a NULL name
     * pointer leaves name null.
     */
    public static class gxParmVariantItem extends ParamStructureBase {
        public Pointer parent; // input
        public int flags;
        public int id;
        public int ix;
        public String name;
        public Pointer item; // output
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PIIISP");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.parent);
            buffer.setInt(offsets[1], this.flags);
            buffer.setInt(offsets[2], this.id);
            buffer.setInt(offsets[3], this.ix);
            ParamStructureBase.StoreString(this.name, buffer, offsets[4]);
            buffer.setPointer(offsets[5], this.item);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.parent = buffer.getPointer(offsets[0]);
            this.flags = buffer.getInt(offsets[1]);
            this.id = buffer.getInt(offsets[2]);
            this.ix = buffer.getInt(offsets[3]);
            this.name = null;
            if (buffer.getPointer(offsets[4]) != Pointer.NULL) {
                this.name = PrIns_2.UniStr.getString(buffer.getPointer(offsets[4]));
            }
            this.item = buffer.getPointer(offsets[5]);
        }
    }

    /**
     * Same PIIIIPI shape as gxParmVariantValue, so the offsets match: target at 24 and tgtlen at
     * 32 with 8-byte pointers.
     */
    public static class gxParmConvertVariant extends ParamStructureBase {
        public Pointer variant; // input
        public int id;
        public int type; //target item's type
        public int size; //target max 1 item size
        public int nitems; //target size = 1 if not array, number of items otherw.
        public Pointer target; //target array, allocated with malloc
        public int tgtlen; //target array length in bytes
        static final int SIZE;
        static int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PIIIIPI");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory buffer = new SafeMemory(SIZE);
            buffer.setPointer(offsets[0], this.variant);
            buffer.setInt(offsets[1], this.id);
            buffer.setInt(offsets[2], this.type);
            buffer.setInt(offsets[3], this.size);
            buffer.setInt(offsets[4], this.nitems);
            buffer.setPointer(offsets[5], this.target);
            buffer.setInt(offsets[6], this.tgtlen);
            return buffer;
        }

        public void Read(Pointer buffer) {
            this.variant = buffer.getPointer(offsets[0]);
            this.id = buffer.getInt(offsets[1]);
            this.type = buffer.getInt(offsets[2]);
            this.size = buffer.getInt(offsets[3]);
            this.nitems = buffer.getInt(offsets[4]);
            this.target = buffer.getPointer(offsets[5]);
            this.tgtlen = buffer.getInt(offsets[6]);
        }
    }

    /**
     * PIP: the int at 8 is followed by the variant pointer, aligned up from 12 to 16, giving a
     * SIZE of 24 with 8-byte pointers.
     */
    public static class gxParmImageToVariant extends ParamStructureBase {
        public Pointer pimage; // input
        public int varid; // if 0 then add else update
        public Pointer variant; // output
        static public final int SIZE;
        static public int[] offsets;

        static {
            PackingHelper h = new PackingHelper();
            h.setPacking(ParamStructureBase.PACKING);
            offsets = h.CreateFromString("PIP");
            SIZE = h.getSize();
        }

        public Memory Create() {
            Memory result = new SafeMemory(SIZE);
            result.setPointer(offsets[0], this.pimage);
            result.setInt(offsets[1], this.varid);
            result.setPointer(offsets[2], this.variant);
            return result;
        }

        public void Read(Pointer parms) {
            this.pimage = parms.getPointer(offsets[0]);
            this.varid = parms.getInt(offsets[1]);
            this.variant = parms.getPointer(offsets[2]);
        }
    }

}
