/*
 * Checks the byte layout that Core's parameter blocks share with the native library, without
 * calling the library. Each test fills a block's fields and calls Create() to get native memory.
 * It then checks values at the offsets in the block's static offsets array, writes an answer into
 * that memory as the library would, and calls Read() to see which fields take it up. Expected
 * offsets are built from P, so they hold for 4-byte and 8-byte pointers alike. DeviceBlocksTest
 * imports P and collectGarbage statically.
 */
package PrIns;

import static org.junit.jupiter.api.Assertions.*;

import PrIns.Core.ParamStructureBase;
import PrIns.Core.ParamStructureBase.PackingHelper;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.junit.jupiter.api.Test;

/**
 * The layout helpers and the image and variant blocks of Core: fields in, Create(), the native
 * memory at the block's offsets, an answer written there as the library would, Read().
 */
class CoreBlocksTest {
    /**
     * Native pointer size in bytes: 8 on a 64-bit JVM and 4 on a 32-bit one. Every expected offset
     * that lies past a pointer field is written in terms of it.
     */
    static final int P = Native.POINTER_SIZE;

    /** Collects garbage until JNA has had time to free the native memory of dropped objects. */
    static void collectGarbage() throws InterruptedException {
        // Runs five rounds of System.gc() with a 20 ms pause each. Tests call this after dropping
        // their own references, so a later read that still finds the data shows that the block,
        // not the test, keeps the native memory alive.
        for (int i = 0; i < 5; i++) {
            System.gc();
            Thread.sleep(20);
        }
    }

    /**
     * Each field starts at the next multiple of its size, capped at the packing. A 1-byte field
     * goes at 0, a 4-byte field rounds 1 up to 4, and an 8-byte field lands on 4 + 4 = 8. Sizes of
     * zero or below are refused with -1 and add nothing, so the total stays 8 + 8 = 16.
     */
    @Test
    void packingHelperAlignsEachFieldToItsSizeUpToThePacking() {
        PackingHelper h = new PackingHelper();
        assertEquals(0, h.AddVar(1));
        assertEquals(4, h.AddVar(4));
        assertEquals(8, h.AddVar(8));
        assertEquals(-1, h.AddVar(0));
        assertEquals(-1, h.AddVar(-4));
        assertEquals(16, h.getSize());

        h.Reset();
        h.setPacking(2);
        // A packing of zero is ignored, so the value set just before it, 2, stays in force.
        h.setPacking(0);
        assertEquals(2, h.getPacking());
        assertEquals(0, h.AddVar(1));
        // With packing 2 the 8-byte field needs only 2-byte alignment, so it follows the 1-byte
        // field at 2 instead of 8.
        assertEquals(2, h.AddVar(8));

        // natural alignment and no tail padding, as a C struct of the same fields
        h = new PackingHelper();
        // On a 64-bit JVM the offsets are 0, 4, 8, 16, 24 and the size is 28. S and P each take a
        // pointer's width here.
        assertArrayEquals(new int[]{0, 4, 8, 8 + P, 8 + 2 * P}, h.CreateFromString("CISPI"));
        assertEquals(12 + 2 * P, h.getSize());
    }

    /**
     * Rounds offset up to the next multiple of n by integer division: align(20, 8) = 27 / 8 * 8 =
     * 24, and align(24, 8) stays 24.
     */
    static int align(int offset, int n) {
        return (offset + n - 1) / n * n;
    }

    @Test
    void wideStringsStayAliveWithTheirBlock() throws InterruptedException {
        // Wide characters take 4 bytes each here, so every character offset below is a multiple of
        // 4.
        assertEquals(4, ParamStructureBase.getCharSize());
        Memory block = new Core.SafeMemory(2 * P);
        // StoreString writes a pointer to a fresh wide copy of the text into the block at the
        // given offset. For null it writes a null pointer instead of allocating.
        ParamStructureBase.StoreString("Grüße", block, 0);
        ParamStructureBase.StoreString(null, block, P);
        // The copy is reachable only from the block's native memory, so it has to survive
        // collection through the SafeMemory block.
        collectGarbage();
        assertEquals("Grüße", PrIns_2.UniStr.getString(block.getPointer(0)));
        // The character ü is the third character, at byte 2 * 4. The terminator follows the five
        // characters at byte 5 * 4.
        assertEquals('ü', block.getPointer(0).getInt(2 * 4));
        assertEquals(0, block.getPointer(0).getInt(5 * 4));
        assertNull(block.getPointer(P));

        // Sixteen bytes hold three 4-byte characters plus the terminator.
        Memory text = new Memory(4 * 4);
        PrIns_2.UniStr.setString(text, "abc");
        assertEquals('c', text.getInt(2 * 4));
        assertEquals("abc", PrIns_2.UniStr.getString(text));
    }

    @Test
    void imageBlocksLayOutTheirFieldsAndReadTheAnswer() {
        Core.gxParmCreateImage create = new Core.gxParmCreateImage();
        create.format = 3;
        create.xsize = 640;
        create.ysize = 480;
        create.sline = 1920;
        Memory mem = create.Create();
        int[] o = Core.gxParmCreateImage.offsets;
        // The block is one pointer followed by four ints; o[3] is where ysize lands.
        assertArrayEquals(new int[]{0, P, P + 4, P + 8, P + 12}, o);
        assertEquals(P + 16, Core.gxParmCreateImage.SIZE);
        assertEquals(480, mem.getInt(o[3]));
        Memory image = new Memory(8);
        // Writing a pointer at o[0] plays the library's answer. Read copies it into pimage, and
        // sline keeps 1920.
        mem.setPointer(o[0], image);
        create.Read(mem);
        assertEquals(image, create.pimage);
        assertEquals(1920, create.sline);

        // two ints, as the library's block { int format; int size; }
        Core.gxParmGetPixelSize pixel = new Core.gxParmGetPixelSize();
        pixel.format = 5;
        mem = pixel.Create();
        assertArrayEquals(new int[]{0, 4}, Core.gxParmGetPixelSize.offsets);
        assertEquals(5, mem.getInt(0));
        // The library's answer goes into the second int, and Read takes it into size.
        mem.setInt(4, 3);
        pixel.Read(mem);
        assertEquals(3, pixel.size);

        Core.gxParmLoadRawPixels raw = new Core.gxParmLoadRawPixels();
        raw.pimage = image;
        raw.buflen = 64;
        mem = raw.Create();
        assertEquals(64, mem.getInt(Core.gxParmLoadRawPixels.offsets[2]));

        // the saved image reaches the caller only through its own holders
        Core.gxParmSaveImageToMem2 save = new Core.gxParmSaveImageToMem2();
        save.buffer = new Memory(P);
        save.buflen = new Memory(4);
        save.fileformat = "jpeg";
        mem = save.Create();
        o = Core.gxParmSaveImageToMem2.offsets;
        // Create stores the address of the caller's buflen holder, not the value inside it, so the
        // library's answer lands in memory the caller already holds. The file format goes in as a
        // wide string pointer.
        assertEquals(save.buflen, mem.getPointer(o[2]));
        assertEquals("jpeg", mem.getPointer(o[3]).getWideString(0));

        Core.gxParmConvertImage convert = new Core.gxParmConvertImage();
        convert.psrc = image;
        convert.ysize = 240;
        mem = convert.Create();
        // Only pdest comes back, from offsets[0]; ysize keeps the caller's 240.
        mem.setPointer(Core.gxParmConvertImage.offsets[0], save.buffer);
        convert.Read(mem);
        assertEquals(save.buffer, convert.pdest);
        assertEquals(240, convert.ysize);

        Core.gxParmDuplicateImage duplicate = new Core.gxParmDuplicateImage();
        duplicate.source = image;
        mem = duplicate.Create();
        // The source goes in the second pointer slot, and the target is read from the first.
        assertEquals(image, mem.getPointer(P));
        mem.setPointer(0, save.buflen);
        duplicate.Read(mem);
        assertEquals(save.buflen, duplicate.target);

        Core.gxParmImageToVariant toVariant = new Core.gxParmImageToVariant();
        toVariant.pimage = image;
        toVariant.varid = 9;
        mem = toVariant.Create();
        // varid is the int right after the image pointer, and the variant comes back from
        // offsets[2].
        assertEquals(9, mem.getInt(P));
        mem.setPointer(Core.gxParmImageToVariant.offsets[2], save.buffer);
        toVariant.Read(mem);
        assertEquals(save.buffer, toVariant.variant);

        Core.gxParmImageFromVariant fromVariant = new Core.gxParmImageFromVariant();
        fromVariant.variant = save.buffer;
        mem = fromVariant.Create();
        mem.setPointer(0, image);
        fromVariant.Read(mem);
        assertEquals(image, fromVariant.pimage);
    }

    @Test
    void variantBlocksPassNamesAndReadTheAnswer() {
        Memory variant = new Memory(8);
        Core.gxParmGetVariantByPath byPath = new Core.gxParmGetVariantByPath();
        byPath.root = variant;
        byPath.path = "C,D=9";
        Memory mem = byPath.Create();
        int[] o = Core.gxParmGetVariantByPath.offsets;
        assertEquals("C,D=9", mem.getPointer(o[1]).getWideString(0));
        // Clearing the path pointer shows that Read also reloads path from memory: a null pointer
        // turns it back into null.
        mem.setPointer(o[1], Pointer.NULL);
        mem.setPointer(o[2], variant);
        byPath.Read(mem);
        assertNull(byPath.path);
        assertEquals(variant, byPath.item);

        Core.gxParmUpdateVariant update = new Core.gxParmUpdateVariant();
        update.name = "field";
        update.nitems = 2;
        mem = update.Create();
        o = Core.gxParmUpdateVariant.offsets;
        assertEquals("field", mem.getPointer(o[2]).getWideString(0));
        mem.setPointer(o[0], variant);
        // Read takes the variant from o[0], while name and nitems keep the values set before
        // Create.
        update.Read(mem);
        assertEquals(variant, update.variant);
        assertEquals("field", update.name);
        assertEquals(2, update.nitems);

        Core.gxParmVariantItem item = new Core.gxParmVariantItem();
        item.parent = variant;
        item.ix = 4;
        mem = item.Create();
        o = Core.gxParmVariantItem.offsets;
        // An unset name goes in as a null pointer and is read back as null.
        assertNull(mem.getPointer(o[4]));
        mem.setPointer(o[5], variant);
        item.Read(mem);
        assertNull(item.name);
        assertEquals(variant, item.item);
        assertEquals(4, item.ix);

        // on a 64-bit JVM: 0, 8, 12, 16, 20, 24, 32, size 36
        Core.gxParmVariantValue value = new Core.gxParmVariantValue();
        value.tgtlen = 16;
        mem = value.Create();
        o = Core.gxParmVariantValue.offsets;
        // align(P + 16, P) rounds the pointer slot after the four ints up to P. For 4-byte and
        // 8-byte pointers P + 16 is already a multiple of P, giving 20 or 24.
        assertArrayEquals(new int[]{0, P, P + 4, P + 8, P + 12, align(P + 16, P), align(P + 16, P) + P}, o);
        assertEquals(16, mem.getInt(o[6]));
        mem.setPointer(o[5], variant);
        value.Read(mem);
        assertEquals(variant, value.target);

        Core.gxParmConvertVariant convert = new Core.gxParmConvertVariant();
        convert.variant = variant;
        convert.type = 7;
        mem = convert.Create();
        // The converted length is read back from offsets[6], while type keeps the value passed in.
        mem.setInt(Core.gxParmConvertVariant.offsets[6], 12);
        convert.Read(mem);
        assertEquals(12, convert.tgtlen);
        assertEquals(7, convert.type);

        Core.gxParmAddVariantValue add = new Core.gxParmAddVariantValue();
        add.data = variant;
        add.nitems = 3;
        mem = add.Create();
        assertEquals(3, mem.getInt(Core.gxParmAddVariantValue.offsets[4]));

        Core.gxParmDuplicateVariant duplicate = new Core.gxParmDuplicateVariant();
        duplicate.source = variant;
        mem = duplicate.Create();
        // Unlike the image duplicate block, this one reads target from the second slot.
        mem.setPointer(P, variant);
        duplicate.Read(mem);
        assertEquals(variant, duplicate.target);

        Core.gxParmUpdateVariantID id = new Core.gxParmUpdateVariantID();
        id.variant = variant;
        id.id = 77;
        assertEquals(77, id.Create().getInt(P));
    }

    @Test
    void variantInfoNameBufferHoldsTheLargerOfItsSizeAndTheName() {
        Core.gxParmGetVariantInfo info = new Core.gxParmGetVariantInfo();
        info.namebuffsize = 64;
        Memory mem = info.Create();
        int[] o = Core.gxParmGetVariantInfo.offsets;
        // The layout is three pointers, then five ints; the name buffer's pointer is at o[2] and
        // its size at o[3].
        assertArrayEquals(new int[]{0, P, 2 * P, 3 * P, 3 * P + 4, 3 * P + 8, 3 * P + 12, 3 * P + 16}, o);
        assertEquals(3 * P + 20, Core.gxParmGetVariantInfo.SIZE);
        // 64 characters of 4 bytes each give 256 in the size slot.
        assertEquals(64 * 4, mem.getInt(o[3]), "the size slot holds bytes");
        // The library's answer is a name written into the buffer Create allocated. Read copies it
        // into namebuff and copies the int at o[4] into type.
        mem.getPointer(o[2]).setWideString(0, "DOCUMENT");
        mem.setInt(o[4], 5);
        info.Read(mem);
        assertEquals("DOCUMENT", info.namebuff);
        assertEquals(5, info.type);

        info = new Core.gxParmGetVariantInfo();
        // With no size given, the buffer is sized from the name: "ab" plus the terminator is 3
        // characters, or 12 bytes.
        info.namebuff = "ab";
        mem = info.Create();
        assertEquals(3 * 4, mem.getInt(o[3]));
        assertEquals("ab", mem.getPointer(o[2]).getWideString(0));
    }

    @Test
    void modulePropertyBlocksSizeTheirBuffers() {
        Core.gxParmGetModuleProperties list = new Core.gxParmGetModuleProperties();
        list.separator = ",";
        Memory mem = list.Create();
        int[] o = Core.gxParmGetModuleProperties.offsets;
        // Without proplist no buffer is passed, so the library answers only the length it needs,
        // at o[1], which Read stores in sproplist.
        assertNull(mem.getPointer(o[0]), "size query form");
        mem.setInt(o[1], 9);
        list.Read(mem);
        assertEquals(9, list.sproplist);

        // This is the second round of the two-call pattern. The length from the first call, 9,
        // sizes the buffer, and b_value goes in as a single byte at o[3].
        list.proplist = "ab";
        list.b_value = true;
        mem = list.Create();
        assertEquals(9, mem.getInt(o[1]));
        assertEquals(1, mem.getByte(o[3]));
        assertEquals(",", mem.getPointer(o[2]).getWideString(0));
        Pointer buffer = mem.getPointer(o[0]);
        buffer.setWideString(0, "a=1,b=123");
        assertEquals(0, buffer.getInt(9 * 4), "room for nine characters and the terminator");
        list.Read(mem);
        assertEquals("a=1,b=123", list.proplist);
        assertTrue(list.b_value);
    }
}
