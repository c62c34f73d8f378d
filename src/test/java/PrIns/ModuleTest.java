/*
 * Runs Core.gxModule against the native library. It covers opening, copying and closing a module,
 * reading module and library info, reading, writing and saving properties, transactions, errors,
 * and a buffer the library allocates. Most tests open module "reader" in group "main" and close it
 * at the end.
 */
package PrIns;

import static org.junit.jupiter.api.Assertions.*;

import PrIns.Exceptions.General;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The module jobs, through Core.gxModule and the stand-in of the native library (stubs/gxsd.c).
 */
class ModuleTest {
    @Test
    void opensCopiesAndClosesAModule() throws General {
        Core.gxModule module = new Core.gxModule("reader", "main");
        assertTrue(module.isValid());
        // The copy shares the handle. Closing the source makes only the source invalid, and the
        // copy goes on working.
        Core.gxModule copy = new Core.gxModule(module);
        assertEquals(module.handle, copy.handle);
        module.close();
        assertFalse(module.isValid());
        copy.setProperty("mode", "fast");
        assertEquals("fast", copy.getProperty("mode"));

        int handle = copy.handle;
        copy.close();
        // A module given the old handle after the last close throws, so close releases the handle
        // in the library.
        Core.gxModule released = new Core.gxModule();
        released.handle = handle;
        assertThrows(General.class, () -> released.getProperty("mode"));
    }

    @Test
    void copyKeepsWorkingAfterTheClosedSourceIsCollected() throws General {
        Core.gxModule source = new Core.gxModule("reader", "main");
        Core.gxModule copy = new Core.gxModule(source);
        source.close();
        WeakReference<Core.gxModule> collected = new WeakReference<>(source);
        source = null;
        // Runs up to 50 rounds of collection until the closed source is gone. runFinalization lets
        // any cleanup bound to it run before the copy is used.
        for (int i = 0; i < 50 && collected.get() != null; i++) {
            System.gc();
            System.runFinalization();
        }
        assertNull(collected.get());
        System.runFinalization();
        // The copy still works, so collecting a closed copy does not release the handle it shared.
        copy.setIntProperty("count", 3);
        assertEquals(3, copy.getIntProperty("count"));
        copy.close();
    }

    @Test
    void readsTheModuleAndLibraryInfo() throws General {
        Core.gxModule module = new Core.gxModule("reader", "main");
        Core.gxModuleInfo info = module.getModuleInfo();
        assertTrue(info.getDescription().contains("reader"));
        assertTrue(info.getDescription().contains("main"));
        // A module built with no arguments reports the library's own info, which differs from the
        // module's and has a nonzero version.
        Core.gxModuleInfo library = new Core.gxModule().getModuleInfo();
        assertNotEquals(info.getDescription(), library.getDescription());
        assertNotEquals(0, library.getVersion());
        module.close();
    }

    @Test
    void readsAndWritesTextIntAndFloatProperties() throws General {
        Core.gxModule module = new Core.gxModule("reader", "main");
        // Each setter returns the module, so calls chain.
        module.setProperty("name", "Grüße").setIntProperty("count", -12).setFloatProperty("ratio", 0.5);
        assertEquals("Grüße", module.getProperty("name"));
        assertEquals(-12, module.getIntProperty("count"));
        assertEquals(0.5, module.getFloatProperty("ratio"));
        // The float is kept in a form that the text getter reads as "0.5".
        assertEquals("0.5", module.getProperty("ratio"));
        assertNull(module.getProperty(null));
        // The int getter parses the text, so a non-number raises NumberFormatException rather than
        // General.
        assertThrows(NumberFormatException.class, () -> module.getIntProperty("name"));
        module.close();
    }

    @Test
    void listsThePropertyNamesWithOrWithoutValues() throws General {
        Core.gxModule module = new Core.gxModule("reader", "main");
        // With no properties set, the list is null rather than an empty array.
        assertNull(module.getProperties(false));
        module.setProperty("brightness", "7").setProperty("mode", "fast");
        assertArrayEquals(new String[]{"brightness", "mode"}, module.getProperties(false));
        // With values, each entry takes the form name=value, in the same order as the names.
        assertArrayEquals(new String[]{"brightness=7", "mode=fast"}, module.getProperties(true));
        module.close();
    }

    @Test
    void savesThePropertiesToAFile(@TempDir Path dir) throws Exception {
        Core.gxModule module = new Core.gxModule("reader", "main");
        module.setProperty("brightness", "7").setProperty("owner", "Jörg");
        Path file = dir.resolve("reader.properties");
        module.SaveProperties(file.toString(), 0);
        // The file holds one name=value line per property, in UTF-8.
        assertEquals(List.of("brightness=7", "owner=Jörg"), Files.readAllLines(file, StandardCharsets.UTF_8));
        module.close();
    }

    @Test
    void holdsChangesInATransactionUntilCommit() throws General {
        Core.gxModule module = new Core.gxModule("reader", "main");
        module.setProperty("mode", "slow");
        // MPStartTransaction returns the module. Until MPCommit, reads see the old value and a new
        // property is missing.
        module.MPStartTransaction().setProperty("mode", "fast").setProperty("light", "ir");
        assertEquals("slow", module.getProperty("mode"));
        assertThrows(General.class, () -> module.getProperty("light"));
        module.MPCommit();
        assertEquals("fast", module.getProperty("mode"));
        assertEquals("ir", module.getProperty("light"));
        module.close();
    }

    @Test
    void failedCallsRaiseGeneralWithTheLibrarysText() throws General {
        assertThrows(General.class, () -> new Core.gxModule("", "main"));
        Core.gxModule module = new Core.gxModule("reader", "main");
        General missing = assertThrows(General.class, () -> module.getProperty("contrast"));
        assertTrue(missing.getMessage().contains("contrast"), missing.getMessage());
        // Committing with no transaction open fails.
        assertThrows(General.class, module::MPCommit);
        assertThrows(General.class, () -> module.CallDirect(Core.GX_CALL_GROUP_CODES.Variant, Pointer.NULL));
        module.close();
    }

    @Test
    void releasesABufferThatTheLibraryAllocated() throws General {
        Core.gxModule module = new Core.gxModule();
        Core.gxParmGlobalRealloc parms = new Core.gxParmGlobalRealloc();
        parms.size = 16;
        Memory block = parms.Create();
        // The Memory group fills in a buffer of the requested size. Writing its last int at 12
        // uses all 16 bytes, and GlobalFree hands the buffer back to the library.
        module.CallDirect(Core.GX_CALL_GROUP_CODES.Memory, block);
        parms.Read(block);
        assertNotNull(parms.buffer);
        parms.buffer.setInt(12, 42);
        module.GlobalFree(parms.buffer);
    }
}
