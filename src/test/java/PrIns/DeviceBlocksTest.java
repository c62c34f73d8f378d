/*
 * Checks the device operation blocks of PrIns_2 the same way CoreBlocksTest checks Core's: fields
 * in, Create(), values at the block's offsets, a library answer written into the memory, then
 * Read(). The shared answer memory serves as a recognisable pointer value for out slots, and as
 * source bytes where a block copies data. Tests that drop the block's memory and call
 * collectGarbage before reading show which holders a block keeps alive through its own fields.
 * Several cases show that Create clears out-only fields and that Read leaves in-only fields as
 * they were set.
 */
package PrIns;

import static PrIns.CoreBlocksTest.P;
import static PrIns.CoreBlocksTest.collectGarbage;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import org.junit.jupiter.api.Test;

/**
 * The device operation blocks of PrIns_2: fields in, Create(), the native memory at the block's
 * offsets, an answer written there as the library would, Read().
 */
class DeviceBlocksTest {
    /**
     * Sixteen bytes used as the pointer the library hands back. The terminal authentication test
     * also copies from its first bytes.
     */
    final Memory answer = new Memory(16);

    @Test
    void documentAndEngineBlocks() {
        PrIns_2.prGETDATAFORMAT format = new PrIns_2.prGETDATAFORMAT();
        format.Data = new byte[]{1, 2, 3};
        // The data bytes are copied into a native buffer whose pointer sits at o[0], and their
        // length, 3, goes in o[1].
        Memory mem = format.Create();
        int[] o = PrIns_2.prGETDATAFORMAT.offsets;
        assertEquals(3, mem.getInt(o[1]));
        assertEquals(3, mem.getPointer(o[0]).getByte(2));
        assertEquals(20, mem.getInt(o[3]), "capacity in characters");
        Pointer text = mem.getPointer(o[2]);
        // Twenty characters fill the format buffer and the terminator still fits at byte 20 * 4,
        // so the buffer holds its capacity plus one character.
        text.setWideString(0, "12345678901234567890");
        assertEquals(0, text.getInt(20 * 4), "room for the terminator");
        text.setWideString(0, "PDF");
        // Read copies the text now in the buffer into Format.
        format.Read(mem);
        assertEquals("PDF", format.Format);

        PrIns_2.prENGINEINFO engine = new PrIns_2.prENGINEINFO();
        mem = engine.Create();
        mem.setPointer(0, answer);
        engine.Read(mem);
        assertEquals(answer, engine.info);

        PrIns_2.prGETLICENSEDATE date = new PrIns_2.prGETLICENSEDATE();
        date.License = 4;
        mem = date.Create();
        assertEquals(4, mem.getInt(0));
        // License is the int at 0, and the date pointer comes back from offsets[1].
        mem.setPointer(PrIns_2.prGETLICENSEDATE.offsets[1], answer);
        date.Read(mem);
        assertEquals(answer, date.Date);

        PrIns_2.prGETLICENSES licenses = new PrIns_2.prGETLICENSES();
        mem = licenses.Create();
        mem.setPointer(0, answer);
        // The licence list pointer comes back at 0 and its count at P.
        mem.setInt(P, 2);
        licenses.Read(mem);
        assertEquals(answer, licenses.Licenses);
        assertEquals(2, licenses.NLicenses);

        PrIns_2.prWRITEUSERDATA write = new PrIns_2.prWRITEUSERDATA();
        write.NBlocks = 1;
        write.UData = new byte[]{9, 8};
        mem = write.Create();
        // A 4-byte field at 0 and NBlocks at 4 put the data pointer at 8 on both 32-bit and 64-bit
        // JVMs. The bytes are copied into the native memory it points to.
        assertEquals(1, mem.getInt(4));
        assertEquals(8, mem.getPointer(8).getByte(1));

        PrIns_2.prREADUSERDATA read = new PrIns_2.prREADUSERDATA();
        read.FirstBlock = 2;
        mem = read.Create();
        assertEquals(2, mem.getInt(0));
        // Data comes back from the pointer slot at 8, after the two ints.
        mem.setPointer(8, answer);
        read.Read(mem);
        assertEquals(answer, read.Data);

        PrIns_2.prGETUSERDATAINFO info = new PrIns_2.prGETUSERDATAINFO();
        mem = info.Create();
        mem.setInt(0, 6);
        // SBlock comes from the second int.
        mem.setInt(4, 512);
        info.Read(mem);
        assertEquals(512, info.SBlock);

        PrIns_2.prMERGEDOCUMENT merge = new PrIns_2.prMERGEDOCUMENT();
        merge.NDoc = answer;
        merge.Relation = 1;
        mem = merge.Create();
        // NDoc is both in and out: the caller's value is written at P, and Read takes whatever the
        // library left there.
        assertEquals(answer, mem.getPointer(P));
        mem.setPointer(P, text);
        merge.Read(mem);
        assertEquals(text, merge.NDoc);

        PrIns_2.prRESETDOCUMENT reset = new PrIns_2.prRESETDOCUMENT();
        reset.lastpage = 1;
        assertEquals(1, reset.Create().getInt(0));

        PrIns_2.prANALYZE analyze = new PrIns_2.prANALYZE();
        analyze.Tasklen = 3;
        analyze.Doc = answer;
        mem = analyze.Create();
        // The block is four pointer-size slots. With the memory untouched, Read leaves Tasklen and
        // Doc as they were set.
        assertArrayEquals(new int[]{0, P, 2 * P, 3 * P}, PrIns_2.prANALYZE.offsets);
        analyze.Read(mem);
        assertEquals(3, analyze.Tasklen);
        assertEquals(answer, analyze.Doc);

        PrIns_2.prANALYZEC analyzeC = new PrIns_2.prANALYZEC();
        analyzeC.Comment = "note";
        mem = analyzeC.Create();
        // Comment goes in as a wide string in the fourth slot, and Doc comes back from the third.
        assertEquals("note", mem.getPointer(3 * P).getWideString(0));
        mem.setPointer(2 * P, answer);
        analyzeC.Read(mem);
        assertEquals(answer, analyzeC.Doc);

        PrIns_2.prANALYZED analyzeD = new PrIns_2.prANALYZED();
        analyzeD.Bufflen = 5;
        mem = analyzeD.Create();
        mem.setPointer(2 * P, answer);
        analyzeD.Read(mem);
        assertEquals(answer, analyzeD.Doc);

        PrIns_2.prLOADDOCUMENTFROMMEM load = new PrIns_2.prLOADDOCUMENTFROMMEM();
        load.Buffer = text;
        load.BufLen = 7;
        mem = load.Create();
        mem.setPointer(0, answer);
        // Only Doc comes back; BufLen keeps the 7 passed in.
        load.Read(mem);
        assertEquals(answer, load.Doc);
        assertEquals(7, load.BufLen);

        PrIns_2.prGETDOCUMENTROOTV root = new PrIns_2.prGETDOCUMENTROOTV();
        mem = root.Create();
        mem.setPointer(0, answer);
        root.Read(mem);
        assertEquals(answer, root.Document);
    }

    @Test
    void savedDocumentComesBackThroughItsHolders() throws InterruptedException {
        PrIns_2.prSAVEDOCUMENTTOMEM save = new PrIns_2.prSAVEDOCUMENTTOMEM();
        save.Doc = answer;
        save.FileType = 2;
        Memory mem = save.Create();
        int[] o = PrIns_2.prSAVEDOCUMENTTOMEM.offsets;
        assertEquals(2, mem.getInt(o[1]));
        // Create gives the block two holders, at o[2] and o[3], for the library to fill with the
        // saved buffer's address and its length.
        mem.getPointer(o[2]).setPointer(0, answer);
        mem.getPointer(o[3]).setInt(0, 16);
        save.Read(mem);
        // Dropping the block's memory and collecting shows that Buffer and Bufflen stay readable
        // through the block's own fields.
        mem = null;
        collectGarbage();
        assertEquals(answer, save.Buffer.getPointer(0));
        assertEquals(16, save.Bufflen.getInt(0));

        PrIns_2.fpsFingerCollectionToMem fingers = new PrIns_2.fpsFingerCollectionToMem();
        fingers.fields = answer;
        mem = fingers.Create();
        assertEquals(answer, mem.getPointer(2 * P));
        // Reading fingers.buffer and fingers.buflen without calling Read shows that these fields
        // are the same holders Create put at 0 and P.
        mem.getPointer(0).setPointer(0, answer);
        mem.getPointer(P).setInt(0, 32);
        assertEquals(answer, fingers.buffer.getPointer(0));
        assertEquals(32, fingers.buflen.getInt(0));
    }

    @Test
    void captureAndImageBlocks() throws InterruptedException {
        PrIns_2.prISCALIBRATED calibrated = new PrIns_2.prISCALIBRATED();
        calibrated.WindowId = 2;
        Memory mem = calibrated.Create();
        assertEquals(2, mem.getInt(0));

        PrIns_2.prCAPTURESTART start = new PrIns_2.prCAPTURESTART();
        start.ReqId = 5;
        mem = start.Create();
        // ReqId is out only. Create writes 0 whatever the field held, and Read takes the library's
        // 11.
        assertEquals(0, mem.getInt(0));
        mem.setInt(0, 11);
        start.Read(mem);
        assertEquals(11, start.ReqId);

        // Lights goes by reference
        PrIns_2.prSETPAGELIGHT light = new PrIns_2.prSETPAGELIGHT();
        light.Pages = 1;
        light.Lights = 0x0C;
        mem = light.Create();
        assertEquals(1, mem.getInt(0));
        // The pointer at offsets[1] leads to an int that holds the light bits.
        assertEquals(0x0C, mem.getPointer(PrIns_2.prSETPAGELIGHT.offsets[1]).getInt(0));

        PrIns_2.prGETLIGHTMASK mask = new PrIns_2.prGETLIGHTMASK();
        mask.LightMask = 3;
        mem = mask.Create();
        mem.setInt(0, 8);
        // LightId comes from the int at 0, while LightMask keeps the value set.
        mask.Read(mem);
        assertEquals(8, mask.LightId);
        assertEquals(3, mask.LightMask);

        PrIns_2.prGETIMAGEV image = new PrIns_2.prGETIMAGEV();
        image.Type = 4;
        mem = image.Create();
        // Type is the third int, at byte 8.
        assertEquals(4, mem.getInt(8));
        mem.setPointer(PrIns_2.prGETIMAGEV.offsets[3], answer);
        image.Read(mem);
        assertEquals(answer, image.Img);

        PrIns_2.prGETOCRV ocr = new PrIns_2.prGETOCRV();
        ocr.Params = answer;
        mem = ocr.Create();
        int[] o = PrIns_2.prGETOCRV.offsets;
        assertEquals(answer, mem.getPointer(o[4]));
        // Doc is out only and starts as a null pointer; Params goes in at o[4].
        assertNull(mem.getPointer(o[3]));
        mem.setPointer(o[3], answer);
        ocr.Read(mem);
        assertEquals(answer, ocr.Doc);

        PrIns_2.prDECODELATENTIMAGE latent = new PrIns_2.prDECODELATENTIMAGE();
        latent.Decpar = "X";
        mem = latent.Create();
        o = PrIns_2.prDECODELATENTIMAGE.offsets;
        // Decpar goes in as a wide string at o[3], and the image comes back from o[4].
        assertEquals("X", mem.getPointer(o[3]).getWideString(0));
        mem.setPointer(o[4], answer);
        latent.Read(mem);
        assertEquals(answer, latent.Image);

        PrIns_2.prGETFIELDIMAGEV field = new PrIns_2.prGETFIELDIMAGEV();
        field.FieldCode = 200;
        mem = field.Create();
        // FieldCode is the int after the first pointer slot, and Img comes back from offsets[3].
        assertEquals(200, mem.getInt(P));
        mem.setPointer(PrIns_2.prGETFIELDIMAGEV.offsets[3], answer);
        field.Read(mem);
        assertEquals(answer, field.Img);

        PrIns_2.prCOMPAREFACE face = new PrIns_2.prCOMPAREFACE();
        face.FaceNo = 1;
        mem = face.Create();
        assertEquals(1, mem.getInt(4));
        mem.setPointer(8, answer);
        face.Read(mem);
        assertEquals(answer, face.Document);

        PrIns_2.prFaceFind find = new PrIns_2.prFaceFind();
        find.image = answer;
        mem = find.Create();
        assertEquals(answer, mem.getPointer(0));
        // The block's second slot points to a frame holder of at least 32 bytes. The answer writes
        // its first int and its last one, at 28.
        mem.getPointer(P).setInt(0, 98);
        mem.getPointer(P).setInt(28, 99);
        find.Read(mem);
        mem = null;
        // After the block memory is dropped, frame is still readable through the block's own
        // field.
        collectGarbage();
        assertEquals(98, find.frame.getInt(0));
        assertEquals(99, find.frame.getInt(28), "a 32-byte frame");
    }

    @Test
    void certificateBlocks() {
        PrIns_2.prCLEARCERTLISTSCOPE clear = new PrIns_2.prCLEARCERTLISTSCOPE();
        clear.Scope = 2;
        clear.Owner = "me";
        Memory mem = clear.Create();
        // Scope is the int at 4, and Owner is a wide string pointer at 8.
        assertEquals(2, mem.getInt(4));
        assertEquals("me", mem.getPointer(8).getWideString(0));

        PrIns_2.prLOADCERTFROMSTORE store = new PrIns_2.prLOADCERTFROMSTORE();
        store.StoreName = "ROOT";
        assertEquals("ROOT", store.Create().getPointer(0).getWideString(0));

        PrIns_2.prLOADCERTSCOPE load = new PrIns_2.prLOADCERTSCOPE();
        load.Owner = "me";
        load.CertificateData = answer;
        load.CertificateLength = 16;
        load.PrivateKeyLength = 8;
        mem = load.Create();
        int[] o = PrIns_2.prLOADCERTSCOPE.offsets;
        // On a 64-bit JVM the offsets are 0, 8, 16, 24, 32, 40, 44. The 4-byte length at 24 is
        // followed by padding, so the next slot starts at 32.
        assertArrayEquals(new int[]{0, P, 2 * P, 3 * P, 4 * P, 5 * P, 5 * P + 4}, o);
        assertEquals(16, mem.getInt(o[3]));
        assertEquals(8, mem.getInt(o[5]));
        // Id is out only and comes from the last int.
        mem.setInt(o[6], 42);
        load.Read(mem);
        assertEquals(42, load.Id);
    }

    @Test
    void rfidBlocks() {
        PrIns_2.prRFIDGETAUTHRESULT auth = new PrIns_2.prRFIDGETAUTHRESULT();
        auth.Card = "card1";
        Memory mem = auth.Create();
        assertEquals("card1", mem.getPointer(0).getWideString(0));
        mem.setPointer(P, answer);
        auth.Read(mem);
        assertEquals(answer, auth.Doc);

        PrIns_2.prRFIDGETFILESTART fileStart = new PrIns_2.prRFIDGETFILESTART();
        fileStart.FileId = 3;
        mem = fileStart.Create();
        // An unset Card goes in as a null pointer. ReqId comes back from the second int after it,
        // at P + 4.
        assertNull(mem.getPointer(0));
        mem.setInt(P + 4, 17);
        fileStart.Read(mem);
        assertEquals(17, fileStart.ReqId);

        PrIns_2.prRFIDOPENDEVICE open = new PrIns_2.prRFIDOPENDEVICE();
        open.Device = "dev";
        mem = open.Create();
        mem.setPointer(P, answer);
        open.Read(mem);
        assertEquals(answer, open.DevInfo);

        PrIns_2.prGETREADERCARDLIST cards = new PrIns_2.prGETREADERCARDLIST();
        cards.Reader = "reader";
        mem = cards.Create();
        mem.setPointer(P, answer);
        // The card list pointer comes back at P and its count at 2 * P.
        mem.setInt(2 * P, 2);
        cards.Read(mem);
        assertEquals(2, cards.NCards);

        PrIns_2.prCONVERTFILENAMES names = new PrIns_2.prCONVERTFILENAMES();
        names.Fid = 1;
        mem = names.Create();
        // Fid is both in and out at P: Read replaces 1 with the library's 0x101.
        mem.setInt(P, 0x101);
        names.Read(mem);
        assertEquals(0x101, names.Fid);

        PrIns_2.prRFIDCARD card = new PrIns_2.prRFIDCARD();
        card.Card = "card1";
        assertEquals("card1", card.Create().getPointer(0).getWideString(0));

        PrIns_2.prRFIDGETCARDINFO cardInfo = new PrIns_2.prRFIDGETCARDINFO();
        mem = cardInfo.Create();
        mem.setPointer(P, answer);
        cardInfo.Read(mem);
        assertEquals(answer, cardInfo.CardInfo);

        PrIns_2.prGETNEXTAUTHENTICATION next = new PrIns_2.prGETNEXTAUTHENTICATION();
        next.ProcessName = 9;
        next.ForceNext = 1;
        mem = next.Create();
        // ProcessName goes in as 0 whatever it held, and ForceNext follows at P + 4. Read takes
        // the library's ProcessName from P.
        assertEquals(0, mem.getInt(P));
        assertEquals(1, mem.getInt(P + 4));
        mem.setInt(P, 5);
        next.Read(mem);
        assertEquals(5, next.ProcessName);

        PrIns_2.prCHECKRFIDFILEHASH hash = new PrIns_2.prCHECKRFIDFILEHASH();
        hash.FileId = 14;
        assertEquals(14, hash.Create().getInt(P));

        PrIns_2.prRFIDGETFILE file = new PrIns_2.prRFIDGETFILE();
        file.FileId = 2;
        mem = file.Create();
        int[] o = PrIns_2.prRFIDGETFILE.offsets;
        assertEquals(2, mem.getInt(o[1]));
        mem.setPointer(o[2], answer);
        // Both Data and its size SData come back from the library.
        mem.setInt(o[3], 16);
        file.Read(mem);
        assertEquals(answer, file.Data);
        assertEquals(16, file.SData);

        PrIns_2.prRFIDGETFILES files = new PrIns_2.prRFIDGETFILES();
        mem = files.Create();
        mem.setPointer(P, answer);
        mem.setInt(2 * P, 4);
        files.Read(mem);
        assertEquals(4, files.nFiles);

        PrIns_2.prRFIDGETAPPS apps = new PrIns_2.prRFIDGETAPPS();
        mem = apps.Create();
        mem.setPointer(P, answer);
        mem.setInt(2 * P, 1);
        apps.Read(mem);
        assertEquals(answer, apps.Apps);
        assertEquals(1, apps.nApps);
    }

    @Test
    void terminalAuthenticationCopiesAsManyBytesAsTheLibraryReports() {
        PrIns_2.prTERMINALAUTH terminal = new PrIns_2.prTERMINALAUTH();
        terminal.Card = "card1";
        terminal.Sdata = 0;
        Memory mem = terminal.Create();
        // The library reports 3 bytes at a buffer that holds 5. Read copies exactly Sdata bytes
        // into additionaldata.
        answer.write(0, new byte[]{1, 2, 3, 4, 5}, 0, 5);
        mem.setPointer(P, answer);
        mem.setInt(2 * P, 3);
        terminal.Read(mem);
        assertEquals(3, terminal.Sdata);
        assertArrayEquals(new byte[]{1, 2, 3}, terminal.additionaldata);
        // A null pointer with a length of 0 gives an empty array, not null.
        mem.setPointer(P, Pointer.NULL);
        mem.setInt(2 * P, 0);
        terminal.Read(mem);
        assertEquals(0, terminal.additionaldata.length);
    }

    @Test
    void authenticationDataGoesThroughOneMoreIndirectionAndStaysAlive() throws InterruptedException {
        PrIns_2.prDOAUTHENTICATION auth = new PrIns_2.prDOAUTHENTICATION();
        auth.Card = "card1";
        auth.ProcessName = 2;
        auth.AuthData = "123456";
        auth.Lines = 1;
        Memory mem = auth.Create();
        int[] o = PrIns_2.prDOAUTHENTICATION.offsets;
        // Collecting before the reads shows that both the wide string and the cell that points to
        // it stay alive with the block.
        collectGarbage();
        assertEquals(2, mem.getInt(o[1]));
        // AuthData goes through two pointers: the slot at o[2] points to a cell, and that cell
        // holds the string's address.
        assertEquals("123456", mem.getPointer(o[2]).getPointer(0).getWideString(0));
        assertEquals(1, mem.getInt(o[3]));
    }

    @Test
    void eventFunctionAndProcessMessageBlocks() {
        Callback callback = new Callback() {
            public void invoke(int event) {
            }
        };
        PrIns_2.prSETEVENTFUNCTION event = new PrIns_2.prSETEVENTFUNCTION();
        event.Func = callback;
        event.Param = answer;
        // This block is written with write() and read through getPointer() instead of Create().
        // The callback is stored as its native function pointer at 0, and Param at P.
        event.write();
        Pointer mem = event.getPointer();
        assertEquals(CallbackReference.getFunctionPointer(callback), mem.getPointer(0));
        assertEquals(answer, mem.getPointer(P));

        PrIns_2.cmPROCESS process = new PrIns_2.cmPROCESS();
        process.ProcessId = 3;
        process.Status = 7;
        Memory block = process.Create();
        assertEquals(3, block.getInt(0));
        assertEquals(0, block.getInt(4), "Status is cleared");
        block.setInt(4, 1);
        // Read takes the Status the library wrote.
        process.Read(block);
        assertEquals(1, process.Status);
    }

    @Test
    void statusBlinkCopiesDataLengthGroupsOf32Bits() {
        PrIns_2.prBLINKSTATUS blink = new PrIns_2.prBLINKSTATUS();
        blink.Coding = 1;
        blink.DataLength = 3;
        blink.Data = new int[]{0x11, 0x22, 0x33};
        Memory mem = blink.Create();
        int[] o = PrIns_2.prBLINKSTATUS.offsets;
        // DataLength goes at o[4], and the pointer at o[5] leads to a copy of that many ints.
        assertEquals(3, mem.getInt(o[4]));
        assertArrayEquals(blink.Data, mem.getPointer(o[5]).getIntArray(0, 3));
        // The copy is the first entry in the SafeMemory's pointers list. Its size is DataLength
        // groups of 4 bytes: 3 * 4 = 12.
        assertEquals(12, ((Memory) ((Core.SafeMemory) mem).pointers.get(0)).size());

        blink.DataLength = 0;
        blink.Data = null;
        // With no data and a length of 0, no copy is made and the pointer is null.
        assertNull(blink.Create().getPointer(o[5]));

        PrIns_2.prSETSTATUSLED led = new PrIns_2.prSETSTATUSLED();
        led.LedMask = 2;
        led.Color = 0xFF0000;
        mem = led.Create();
        // Color is the int after LedMask.
        assertEquals(0xFF0000, mem.getInt(4));
    }

    @Test
    void fingerprintScannerBlocks() {
        PrIns_2.fpsGETIMAGEV image = new PrIns_2.fpsGETIMAGEV();
        image.Position = 2;
        Memory mem = image.Create();
        // Position is the second int, and Img comes back from offsets[3].
        assertEquals(2, mem.getInt(4));
        mem.setPointer(PrIns_2.fpsGETIMAGEV.offsets[3], answer);
        image.Read(mem);
        assertEquals(answer, image.Img);

        PrIns_2.fpsNFIQ nfiq = new PrIns_2.fpsNFIQ();
        nfiq.Position = 1;
        mem = nfiq.Create();
        // Quality comes back as the second int.
        mem.setInt(4, 3);
        nfiq.Read(mem);
        assertEquals(3, nfiq.Quality);

        PrIns_2.fpsCAPTURE capture = new PrIns_2.fpsCAPTURE();
        capture.Timeout = 5000;
        capture.FingerList = 0x3FF;
        mem = capture.Create();
        // FingerList is the fourth int, at 12, and ReqId comes back from the fifth, at 16.
        assertEquals(0x3FF, mem.getInt(12));
        mem.setInt(16, 8);
        capture.Read(mem);
        assertEquals(8, capture.ReqId);
    }

    @Test
    void gateControlBlocks() {
        PrIns_2.fcGetStatus status = new PrIns_2.fcGetStatus();
        status.block = 1;
        Memory mem = status.Create();
        mem.setInt(4, 6);
        status.Read(mem);
        assertEquals(6, status.status);

        PrIns_2.fcSetPosition set = new PrIns_2.fcSetPosition();
        set.distance = 100;
        set.speed = 3;
        mem = set.Create();
        // distance is at 4 and speed at 12, with another int between them at 8.
        assertEquals(100, mem.getInt(4));
        assertEquals(3, mem.getInt(12));

        PrIns_2.fcGetPosition get = new PrIns_2.fcGetPosition();
        mem = get.Create();
        mem.setInt(4, 250);
        get.Read(mem);
        assertEquals(250, get.position);

        PrIns_2.fcSetSpeed speed = new PrIns_2.fcSetSpeed();
        speed.speed = 4;
        mem = speed.Create();
        assertEquals(4, mem.getInt(4));
        // speed is both in and out at 4.
        mem.setInt(4, 2);
        speed.Read(mem);
        assertEquals(2, speed.speed);

        // the frame is a 32-byte block inline in the structure
        PrIns_2.fcGETIMAGE image = new PrIns_2.fcGETIMAGE();
        mem = image.Create();
        // The size is one pointer plus the inline frame: P + 32.
        assertEquals(P + 32, PrIns_2.fcGETIMAGE.SIZE);
        mem.setPointer(0, answer);
        for (int i = 0; i < 8; i++) {
            mem.setInt(P + 4 * i, i + 1);
        }
        // Read copies the eight ints after the image pointer into frame.
        image.Read(mem);
        assertEquals(answer, image.image);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8}, image.frame);
    }

    @Test
    void deviceBlocks() {
        PrIns_2.CommonUSEDEVICE use = new PrIns_2.CommonUSEDEVICE();
        use.DeviceName = "scanner";
        use.Mode = 1;
        Memory mem = use.Create();
        // DeviceName is a wide string pointer at 0, and Mode is the int at P.
        assertEquals("scanner", mem.getPointer(0).getWideString(0));
        assertEquals(1, mem.getInt(P));

        PrIns_2.CommonGETDEVICEINFO info = new PrIns_2.CommonGETDEVICEINFO();
        mem = info.Create();
        mem.setPointer(0, answer);
        info.Read(mem);
        assertEquals(answer, info.DevInfo);

        PrIns_2.CommonGETDEVICELIST list = new PrIns_2.CommonGETDEVICELIST();
        list.filter = "*";
        mem = list.Create();
        assertEquals("*", mem.getPointer(0).getWideString(0));
        mem.setPointer(P, answer);
        // The device list pointer comes back at P and its count at 2 * P.
        mem.setInt(2 * P, 2);
        list.Read(mem);
        assertEquals(answer, list.devices);
        assertEquals(2, list.ndevices);
    }
}
