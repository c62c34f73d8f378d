/*
 * Builds native parameter records for calls made through JNA and reads results back out of them,
 * with one nested class per record. Each class works out its field offsets and total SIZE once, in
 * a static initializer, from a layout string such as "PIPP" under the shared PACKING. Create
 * allocates a block of SIZE bytes, fills the input slots from public fields and mostly writes NULL
 * or 0 into the output slots. Read then copies chosen slots from the filled block back into the
 * fields. Some records point at extra Java-owned blocks that the native side writes into, and
 * UniStr handles wide strings across JNA versions.
 */
package PrIns;

import com.sun.jna.Callback;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import PrIns.Core.ParamStructureBase;
import PrIns.Core.ParamStructureBase.PackingHelper;
import PrIns.Core.SafeMemory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only nested types and no state of its own, so each nested record can be created and used
 * on its own.
 */
public class PrIns_2 {
	// Core
	public static class prGETDATAFORMAT extends ParamStructureBase {
		/**
		 * Data goes out through a separate native copy, and Format comes back as a wide string
		 * read through a pointer.
		 */
		public byte[] Data;  // [in]
		public String Format;  // [out]

		// helper structures
		public static final int[] offsets;
		/**
		 * offsets gets one entry per letter of the layout string, in letter order, and SIZE is the
		 * total the helper reached after laying them out under PACKING. For "PISI", Create and
		 * Read use offsets[0] to offsets[3] in that same order: pointer, int, string, int. Every
		 * record below repeats this pattern, so adding a field means changing the layout string
		 * and the index used by the setters together.
		 */
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PISI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);

			Memory wdata = new Memory(Data.length);
			wdata.write(0, Data, 0, Data.length);

			mem.setPointer(offsets[0], wdata);
			mem.setInt(offsets[1], Data.length);

			Format = String.format("%20s", "");
			StoreString(Format, mem, offsets[2]);
			mem.setInt(offsets[3], Format.length());

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// Follows the pointer in the S slot and decodes it as a wide string through UniStr, so
			// Format becomes whatever string that pointer leads to, or "" if the reflective read
			// fails.
			Format = UniStr.getString(mem.getPointer(offsets[2]));
		}
	}

	/**
	 * A single output pointer: Create clears it to NULL, and Read picks up the address the native
	 * call left there without reading what it points to.
	 */
	public static class prENGINEINFO extends ParamStructureBase {
		public Pointer info;  // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("P");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			Memory mem = new Memory(SIZE);
			mem.setPointer(offsets[0], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			info = mem.getPointer(offsets[0]);
		}
	}

	/**
	 * License goes in as an int, and the Date slot starts as NULL; Read returns the raw pointer
	 * the native side stored, leaving any decoding to the caller.
	 */
	public static class prGETLICENSEDATE extends ParamStructureBase {
		public int License;  // [in]
		public Pointer Date;  // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], License);
			mem.setPointer(offsets[1], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Date = mem.getPointer(offsets[1]);
		}
	}

	public static class prGETLICENSES extends ParamStructureBase {
		public Pointer Licenses;  // [out]
		public int NLicenses;  // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setPointer(offsets[0], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Licenses = mem.getPointer(offsets[0]);
			NLicenses = mem.getInt(offsets[1]);
		}
	}

	/**
	 * An input-only record whose Read is empty, so nothing is copied back after the call.
	 */
	public static class prWRITEUSERDATA extends ParamStructureBase {
		public int FirstBlock;  // [in]
		public int NBlocks;  // [in]
		Pointer Data;  // [in]
		public byte[] UData;

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], FirstBlock);
			mem.setInt(offsets[1], NBlocks);

			// UData is copied into a native block of exactly UData.length bytes, and that block's
			// address fills the P slot; an empty UData fails in the Memory constructor, and a null
			// one throws NullPointerException.
			Memory data = new Memory(UData.length);
			data.write(0, UData, 0, UData.length);
			mem.setPointer(offsets[2], data);

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}


	/**
	 * Uses the same IIP layout as the write record, but here the pointer is an output: it goes out
	 * as NULL and Read returns the address the native side stored.
	 */
	public static class prREADUSERDATA extends ParamStructureBase {
		public int FirstBlock;  // [in]
		public int NBlocks;  // [in]
		public Pointer Data;  // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], FirstBlock);
			mem.setInt(offsets[1], NBlocks);
			mem.setPointer(offsets[2], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Data = mem.getPointer(offsets[2]);
		}
	}

	/**
	 * Both ints are outputs, so Create writes zeros instead of the field values, and Read copies
	 * them back in slot order.
	 */
	public static class prGETUSERDATAINFO extends ParamStructureBase {
		public int NBlocks;  // [out]
		public int SBlock;  // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("II");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], 0);
			mem.setInt(offsets[1], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			NBlocks = mem.getInt(offsets[0]);
			SBlock = mem.getInt(offsets[1]);
		}
	}

	/**
	 * NDoc is sent as given and read back from the same slot, so after Read it holds the pointer
	 * the native side left there, which may be the one passed in.
	 */
	public static class prMERGEDOCUMENT extends ParamStructureBase {
		public Pointer Doc1;  // [in]
		public Pointer NDoc;  // [in, out]
		public int Relation;  // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PPI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setPointer(offsets[0], Doc1);
			mem.setPointer(offsets[1], NDoc);
			mem.setInt(offsets[2], Relation);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			NDoc = mem.getPointer(offsets[1]);
		}
	}


	// PrAuto
	public static class prCOMPAREFACE extends ParamStructureBase {
		public int Page;  // [in]
		public int FaceNo;  // [in]
		public Pointer Document;  // [inout]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Page);
			mem.setInt(offsets[1], FaceNo);
			// The Document slot always goes out as NULL, whatever the field holds, and Read then
			// replaces the field with the pointer that comes back.
			mem.setPointer(offsets[2], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Document = mem.getPointer(offsets[2]);
		}
	}

	/**
	 * Its outputs use two levels of indirection: the last two P slots point at small
	 * Java-allocated cells, and the native side fills those cells.
	 */
	public static class prSAVEDOCUMENTTOMEM extends ParamStructureBase {
		public Pointer Doc;  // [in]
		public int FileType;  // [in]
		public Pointer Buffer;  // [out]
		public Pointer Bufflen;  // [out]
		private Memory buf;  // holder behind Buffer, kept alive with this structure
		private Memory len;  // holder behind Bufflen, kept alive with this structure

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PIPP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setPointer(offsets[0], Doc);
			mem.setInt(offsets[1], FileType);

			// buf is a pointer-sized cell set to NULL. The slot receives the cell's address, not
			// its content, so the native side can store a buffer address inside it.
			buf = new Memory(Native.POINTER_SIZE);
			buf.setPointer(0, Pointer.NULL);
			mem.setPointer(offsets[2], buf);

			// len is a 4-byte int cell that starts at 0 and is passed by address in the same way
			// as buf.
			len = new Memory(4);
			len.setInt(0, 0);
			mem.setPointer(offsets[3], len);

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// Read returns the slot pointers themselves, which are buf and len unless the native
			// side replaced them. The caller gets the data address with Buffer.getPointer(0) and
			// its byte count with Bufflen.getInt(0).
			Buffer = mem.getPointer(offsets[2]);
			Bufflen = mem.getPointer(offsets[3]);
		}
	}

	// PrCap
	public static class prRESETDOCUMENT extends ParamStructureBase {
		/**
		 * Carries a single int input, so Read has nothing to copy back.
		 */
		public int lastpage;  // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("I");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], lastpage);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	// PrCMS
	public static class prCLEARCERTLISTSCOPE extends ParamStructureBase {
		public int Sel;  // [in]
		public int Scope;  // [in]
		public String Owner;  // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIS");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Sel);
			mem.setInt(offsets[1], Scope);
			// Owner is written by StoreString at the S offset, the same helper every string field
			// in these records uses.
			StoreString(Owner, mem, offsets[2]);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	/**
	 * Carries only a store name and returns nothing through the record.
	 */
	public static class prLOADCERTFROMSTORE extends ParamStructureBase {
		public String StoreName; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("S");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(StoreName, mem, offsets[0]);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	/**
	 * The certificate and the private key travel as caller-owned pointers with their lengths.
	 * Create copies only the addresses, so both buffers must stay valid until the native call has
	 * finished with them.
	 */
	public static class prLOADCERTSCOPE extends ParamStructureBase {
		public int Scope;  // [in]
		public String Owner;  // [in]
		public Pointer CertificateData;  // [in]
		public int CertificateLength;  // [in]
		public Pointer PrivateKeyData;  // [in]
		public int PrivateKeyLength;  // [in]
		public int Id;  // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("ISPIPII");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Scope);
			StoreString(Owner, mem, offsets[1]);
			mem.setPointer(offsets[2], CertificateData);
			mem.setInt(offsets[3], CertificateLength);
			mem.setPointer(offsets[4], PrivateKeyData);
			mem.setInt(offsets[5], PrivateKeyLength);
			// The Id slot, the last of the seven, starts at 0 and is the only value Read copies
			// back.
			mem.setInt(offsets[6], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Id = mem.getInt(offsets[6]);
		}
	}

	// PrFacShot
	public static class prISCALIBRATED extends ParamStructureBase {
		public int WindowId;  // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("I");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], WindowId);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// Read copies the WindowId slot back into the field, so any value the native side
			// writes there replaces the caller's input.
			WindowId = mem.getInt(offsets[0]);
		}
	}

	public static class prCAPTURESTART extends ParamStructureBase {
		public int ReqId;  // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("I");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			// ReqId is an output, so its slot is zeroed rather than filled from the field.
			mem.setInt(offsets[0], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			ReqId = mem.getInt(offsets[0]);
		}
	}

	// PrImage
	public static class prSETPAGELIGHT extends ParamStructureBase {
		public int Pages;  // [in]
		public int Lights;  // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Pages);
			// Lights is passed indirectly: it is written as an int at the start of a pointer-sized
			// block, and that block's address goes into the P slot. On a 64-bit JVM the block is 8
			// bytes, and only its first 4 hold Lights.
			Memory lightsMem = new Memory(Native.POINTER_SIZE);
			lightsMem.setInt(0, Lights);
			mem.setPointer(offsets[1], lightsMem);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// Only Pages is refreshed, and the Lights block is not read back.
			Pages = mem.getInt(offsets[0]);
		}
	}

	public static class prGETLIGHTMASK extends ParamStructureBase {
		public int LightId;  // [in]
		public int WindowId;  // [in]
		public int LightMask;  // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("III");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], LightId);
			mem.setInt(offsets[1], WindowId);
			mem.setInt(offsets[2], LightMask);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// Read copies all three slots back, so any value the native side changes replaces the
			// matching field.
			LightId = mem.getInt(offsets[0]);
			WindowId = mem.getInt(offsets[1]);
			LightMask = mem.getInt(offsets[2]);
		}
	}

	public static class prGETIMAGEV extends ParamStructureBase {
		public int Page;  // [in]
		public int Light;  // [in]
		public int Type;  // [in]
		public Pointer Img;  // [inout]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIIP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Page);
			mem.setInt(offsets[1], Light);
			mem.setInt(offsets[2], Type);
			// The image slot starts as NULL, and Read returns whatever pointer the native side
			// stored without reading any image data.
			mem.setPointer(offsets[3], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Img = mem.getPointer(offsets[3]);
		}
	}

	public static class prGETOCRV extends ParamStructureBase {
		public int Page;  // [in]
		public int Light;  // [in]
		public int Type;  // [in]
		public Pointer Doc;  // [out]
		public Pointer Params;  // [IN - optional]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIIPP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Page);
			mem.setInt(offsets[1], Light);
			mem.setInt(offsets[2], Type);
			mem.setPointer(offsets[3], Pointer.NULL);
			// Params is optional and copied as given, so a null field puts a NULL pointer into the
			// last slot.
			mem.setPointer(offsets[4], Params);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Doc = mem.getPointer(offsets[3]);
		}
	}

	public static class prDECODELATENTIMAGE extends ParamStructureBase {
		public int Page;  // [in]
		public int Light;  // [in]
		public int Type;  // [in]
		public String Decpar;  // [in]
		public Pointer Image;  // [inout]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIISP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Page);
			mem.setInt(offsets[1], Light);
			mem.setInt(offsets[2], Type);
			// Decpar sits between the three ints and the image slot, matching the S in IIISP.
			StoreString(Decpar, mem, offsets[3]);
			mem.setPointer(offsets[4], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Image = mem.getPointer(offsets[4]);
		}
	}

	public static class prGETFIELDIMAGEV extends ParamStructureBase {
		public Pointer Doc;  // [in]
		public int FieldCode;  // [in]
		public int Index;  // [in]
		public Pointer Img;  // [inout]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PIIP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			// Doc is copied as given into the first slot, FieldCode and Index follow it, and the
			// last slot is the image output, which starts as NULL.
			mem.setPointer(offsets[0], Doc);
			mem.setInt(offsets[1], FieldCode);
			mem.setInt(offsets[2], Index);
			mem.setPointer(offsets[3], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Img = mem.getPointer(offsets[3]);
		}
	}

	// PrInt
	public static class prANALYZE extends ParamStructureBase {
		public Pointer Page;   //Void*    // [in]
		public int Tasklen;  // [in]
		public Pointer Task;   //Void*    // [in]
		public Pointer Doc;   //Void*    // [in]

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setPointer(offsets[0], Page);
			mem.setInt(offsets[1], Tasklen);
			mem.setPointer(offsets[2], Task);
			mem.setPointer(offsets[3], Doc);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// Read copies all four slots back, including those sent as inputs, so the fields
			// reflect the block's state after the call.
			Page = mem.getPointer(offsets[0]);
			Tasklen = mem.getInt(offsets[1]);
			Task = mem.getPointer(offsets[2]);
			Doc = mem.getPointer(offsets[3]);
		}

		// helper structures
		public static final int[] offsets;
		/**
		 * offsets and SIZE are declared after the methods, but the static initializer still sets
		 * them when the class is first used, before any Create or Read can run.
		 */
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PIPP");
			SIZE = helper.getSize();
		}
	}

	// PrRfid
	public static class prRFIDGETAUTHRESULT extends ParamStructureBase {
		public String Card;     // [in]
		public Pointer Doc;      // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			// The Card string goes in, and the Doc slot starts as NULL for the returned pointer.
			mem.setPointer(offsets[1], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Doc = mem.getPointer(offsets[1]);
		}
	}

	public static class prRFIDGETFILESTART extends ParamStructureBase {
		public String Card;     // [in]
		public int FileId;       // [in]
		public int ReqId;        // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SII");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			mem.setInt(offsets[1], FileId);
			// ReqId is written from the field and read back after the call, so whatever the field
			// held before is replaced by the slot's final value.
			mem.setInt(offsets[2], ReqId);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			ReqId = mem.getInt(offsets[2]);
		}
	}

	public static class prRFIDOPENDEVICE extends ParamStructureBase {
		public String Device;    // [in]
		public Pointer DevInfo; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Device, mem, offsets[0]);
			// DevInfo starts as NULL, and Read returns the native pointer unread.
			mem.setPointer(offsets[1], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			DevInfo = mem.getPointer(offsets[1]);
		}
	}

	public static class prGETREADERCARDLIST extends ParamStructureBase {
		public String Reader;       // [in]
		public Pointer Cards;      // [out]
		public int NCards;            // [in/out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SPI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Reader, mem, offsets[0]);
			mem.setPointer(offsets[1], Pointer.NULL);
			// Both outputs start empty, with a NULL list and a count of 0. Read returns the list
			// pointer and the count the native side reports, so NCards tells the caller how many
			// entries to expect behind Cards.
			mem.setInt(offsets[2], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Cards = mem.getPointer(offsets[1]);
			NCards = mem.getInt(offsets[2]);
		}
	}

	public static class prCONVERTFILENAMES extends ParamStructureBase {
		public String Card; // [in]
		public int Fid;   // [in/out]

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);

			StoreString(Card, mem, offsets[0]);
			mem.setInt(offsets[1], Fid);

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// Fid makes a round trip: it is sent from the field and replaced by the slot's value
			// after the call.
			Fid = mem.getInt(offsets[1]);
		}

		// helper structures
		public static final int[] offsets;
		/**
		 * As in prANALYZE, these statics are declared last but are initialized before first use.
		 */
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SI");
			SIZE = helper.getSize();
		}
	}

	/**
	 * Holds only the card name, and nothing comes back through the record.
	 */
	public static class prRFIDCARD extends ParamStructureBase {
		public String Card; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("S");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	public static class prRFIDGETCARDINFO extends ParamStructureBase {
		public String Card; // [in]
		public Pointer CardInfo; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			// CardInfo starts as NULL and is returned as a raw pointer.
			mem.setPointer(offsets[1], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			CardInfo = mem.getPointer(offsets[1]);
		}
	}

	public static class prTERMINALAUTH extends ParamStructureBase {
		public String Card; // [in]
		public Pointer Data; // [IN/OUT]
		public int Sdata; // [IN/OUT]
		public byte[] additionaldata;

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SPI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			// Data and Sdata are sent as given, so the caller supplies a buffer address and its
			// size.
			mem.setPointer(offsets[1], Data);
			mem.setInt(offsets[2], Sdata);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// The size is read before the pointer so that the Java array can be sized first. An
			// Sdata of 0 yields an empty array and Data is not touched, while a negative value
			// throws NegativeArraySizeException. For an Sdata of 16, 16 bytes are copied from the
			// returned Data pointer into additionaldata.
			Sdata = mem.getInt(offsets[2]);
			Data = mem.getPointer(offsets[1]);
			additionaldata = new byte[Sdata];
			if (Sdata > 0) {
				Data.read(0, additionaldata, 0, Sdata);
			}
		}
	}

	public static class prDOAUTHENTICATION extends ParamStructureBase {
		public String Card; // [in]
		public int ProcessName; // [in/out]
		public String AuthData; // [in]
		public int Lines; // [in]
		public int PasswordType; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SIPII");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			mem.setInt(offsets[1], ProcessName);

			// AuthData is not stored inline in the record: StoreString writes it into a separate
			// pointer-sized block at offset 0, and that block's address fills the P slot. This
			// gives it one more level of indirection than the Card string.
			Memory data = new SafeMemory(Native.POINTER_SIZE);
			StoreString(AuthData, data, 0);
			mem.setPointer(offsets[2], data);
			mem.setInt(offsets[3], Lines);
			mem.setInt(offsets[4], PasswordType);
			return mem;
		}

		/**
		 * Nothing is read back, so ProcessName keeps its input value after the call.
		 */
		@Override
		public void Read(Pointer mem) {
		}
	}

	public static class prGETNEXTAUTHENTICATION extends ParamStructureBase {
		public String Card; // [in]
		public int ProcessName; // [in/out]
		public int ForceNext; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SII");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			// The ProcessName slot always goes out as 0, whatever the field holds; the value that
			// counts is the one Read copies back.
			mem.setInt(offsets[1], 0);
			mem.setInt(offsets[2], ForceNext);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			ProcessName = mem.getInt(offsets[1]);
		}
	}

	public static class prCHECKRFIDFILEHASH extends ParamStructureBase {
		public String Card; // [in]
		public int FileId;       // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			// Card name and file id go in, and there are no outputs.
			mem.setInt(offsets[1], FileId);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	public static class prRFIDGETFILE extends ParamStructureBase {
		public String Card; // [in]
		public int FileId;       // [in]
		public Pointer Data;     // [out]
		public int SData;           // [in/out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SIPI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			mem.setInt(offsets[1], FileId);
			mem.setPointer(offsets[2], Pointer.NULL);
			// Data starts as NULL and SData as 0. After the call, Read returns the native pointer
			// and size, from which the caller can take the bytes with Data.getByteArray(0, SData).
			mem.setInt(offsets[3], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Data = mem.getPointer(offsets[2]);
			SData = mem.getInt(offsets[3]);
		}
	}

	public static class prRFIDGETFILES extends ParamStructureBase {
		public String Card; // [in]
		public Pointer Files; // [out]
		public int nFiles; // [in/out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SPI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			mem.setPointer(offsets[1], Pointer.NULL);
			// This follows the same pattern as the reader card list: a NULL list pointer and a
			// zero count go out, and both come back in Read.
			mem.setInt(offsets[2], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Files = mem.getPointer(offsets[1]);
			nFiles = mem.getInt(offsets[2]);
		}
	}

	public static class prRFIDGETAPPS extends ParamStructureBase {
		public String Card; // [in]
		public Pointer Apps; // [out]
		public int nApps; // [in/out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SPI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(Card, mem, offsets[0]);
			mem.setPointer(offsets[1], Pointer.NULL);
			// The same list-and-count pattern is used here, with the count slot last in SPI.
			mem.setInt(offsets[2], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Apps = mem.getPointer(offsets[1]);
			nApps = mem.getInt(offsets[2]);
		}
	}

	public static class prGETDOCUMENTROOTV extends ParamStructureBase {
		public Pointer Document; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("P");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			// Only a NULL output slot is sent, and Read takes the document pointer from it.
			mem.setPointer(offsets[0], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Document = mem.getPointer(offsets[0]);
		}
	}

	// =================================
	public static class prSETEVENTFUNCTION extends Structure {
		/**
		 * JNA turns the Callback into a native function pointer when the structure is written to
		 * memory.
		 */
		public Callback Func;
		public Pointer Param;

		/**
		 * A public no-argument constructor lets JNA create instances itself.
		 */
		public prSETEVENTFUNCTION() {
		}

		/**
		 * JNA lays the fields out in this order, so Func takes the first pointer-sized slot and
		 * Param the second. The names must match the public fields exactly, or JNA rejects the
		 * structure.
		 */
		protected List<String> getFieldOrder() {
			return Arrays.asList("Func", "Param");
		}
	}

	public static class cmPROCESS extends ParamStructureBase {
		public int ProcessId; // WPARAM
		public int Status; // LPARAM

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("II");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], ProcessId);
			// Status always goes out as 0, and only its read-back value is used, while ProcessId
			// makes a round trip.
			mem.setInt(offsets[1], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			ProcessId = mem.getInt(offsets[0]);
			Status = mem.getInt(offsets[1]);
		}
	}

	// =================================

	public static class prLOADDOCUMENTFROMMEM extends ParamStructureBase {
		public Pointer Doc; // [out]
		public Pointer Buffer; // [in]
		public int BufLen; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PPI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			// Doc is written from the field, so it is NULL unless the caller set it. Buffer and
			// BufLen describe caller-owned memory of which only the address is copied.
			mem.setPointer(offsets[0], Doc);
			mem.setPointer(offsets[1], Buffer);
			mem.setInt(offsets[2], BufLen);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// All three slots are read back, so the fields show what the native side left in each
			// of them.
			Doc = mem.getPointer(offsets[0]);
			Buffer = mem.getPointer(offsets[1]);
			BufLen = mem.getInt(offsets[2]);
		}
	}

	public static class prANALYZEC extends ParamStructureBase {
		public Pointer Buffer; // [in]
		public int Bufflen; // [in]
		public Pointer Doc; // [out]
		public String Comment; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PIPS");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setPointer(offsets[0], Buffer);
			mem.setInt(offsets[1], Bufflen);
			mem.setPointer(offsets[2], Pointer.NULL);
			// Comment comes last, after the Doc output slot, matching the S at the end of PIPS.
			StoreString(Comment, mem, offsets[3]);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Doc = mem.getPointer(offsets[2]);
		}
	}

	public static class prANALYZED extends ParamStructureBase {
		public Pointer Buffer; // [in]
		public int Bufflen; // [in]
		public Pointer Doc; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PIP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setPointer(offsets[0], Buffer);
			mem.setInt(offsets[1], Bufflen);
			// Same as prANALYZEC without the trailing string: buffer in, document pointer out from
			// a NULL start.
			mem.setPointer(offsets[2], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Doc = mem.getPointer(offsets[2]);
		}
	}

	public static class prBLINKSTATUS extends ParamStructureBase {
		public int Coding; // [in]
		public int Iteration; // [in]
		public int Mask; // [in]
		public int Type; // [in]
		public int DataLength; // [in] — число групп по 32 бита
		public int[] Data; // [in] — если DataLength != 0

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIIIIP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Coding);
			mem.setInt(offsets[1], Iteration);
			mem.setInt(offsets[2], Mask);
			mem.setInt(offsets[3], Type);
			mem.setInt(offsets[4], DataLength);

			if (DataLength != 0) {
				// DataLength counts 32-bit groups, so the block holds DataLength*32/8 bytes: a
				// DataLength of 3 gives 12 bytes, and Data[0..2] land at byte offsets 0, 4 and 8.
				// Data must hold at most DataLength values, because the loop writes Data.length
				// ints into the block.
				Memory dataMem = new Memory(DataLength * 32 / 8);
				for (int i = 0; i < Data.length; ++i) {
					dataMem.setInt(i * 32 / 8, Data[i]);
				}
				mem.setPointer(offsets[5], dataMem);
			} else {
				// With a DataLength of 0, no block is allocated and the pointer slot is NULL; Data
				// is not read at all, so it may be null.
				mem.setPointer(offsets[5], Pointer.NULL);
			}
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	public static class prSETSTATUSLED extends ParamStructureBase {
		public int LedMask; // [in]
		public int Color; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("II");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], LedMask);
			// Both values are inputs only, and Read has nothing to collect.
			mem.setInt(offsets[1], Color);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	// =================================
	public static class fpsGETIMAGEV extends ParamStructureBase {
		public int Smode; // [in]
		public int Position; // [in]
		public int Type; // [in]
		public Pointer Img; // [inout]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIIP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Smode);
			mem.setInt(offsets[1], Position);
			mem.setInt(offsets[2], Type);
			// The image slot starts as NULL and is picked up by Read as a raw pointer.
			mem.setPointer(offsets[3], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Img = mem.getPointer(offsets[3]);
		}
	}

	public static class fpsNFIQ extends ParamStructureBase {
		public int Position; // [in]
		public int Quality; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("II");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Position);
			// Quality is an output, so its slot starts at 0 and is the only one read back.
			mem.setInt(offsets[1], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			Quality = mem.getInt(offsets[1]);
		}
	}

	public static class fpsCAPTURE extends ParamStructureBase {
		public int Timeout; // [in]
		public int Quality; // [in]
		public int Mode; // [in]
		public int FingerList; // [in]
		public int ReqId; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIIII");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], Timeout);
			mem.setInt(offsets[1], Quality);
			mem.setInt(offsets[2], Mode);
			mem.setInt(offsets[3], FingerList);
			// The fifth slot, ReqId, starts at 0 and is the only one Read copies back.
			mem.setInt(offsets[4], 0);

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			ReqId = mem.getInt(offsets[4]);
		}
	}

	public static class fpsFingerCollectionToMem extends ParamStructureBase {
		public Pointer buffer;
		public Pointer buflen;
		public Pointer fields; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PPP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);

			// Uses the same two-cell scheme as prSAVEDOCUMENTTOMEM: a NULL pointer cell and a zero
			// int cell, whose addresses fill the first two slots.
			Memory buf = new Memory(Native.POINTER_SIZE);
			buf.setPointer(0, Pointer.NULL);

			Memory len = new Memory(4);
			len.setInt(0, 0);

			mem.setPointer(offsets[0], buf);
			mem.setPointer(offsets[1], len);
			mem.setPointer(offsets[2], fields);
			// Storing the cells in the public fields keeps them reachable and is the only way to
			// see the results, since Read copies nothing. After the call, buffer.getPointer(0)
			// gives the native buffer and buflen.getInt(0) its length.
			this.buffer = buf;
			this.buflen = len;

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	// =================================

	public static class prFaceFind extends ParamStructureBase {
		public Pointer image;   // void*
		public Pointer frame;   // void*
		private Memory frameMem;   // the frame buffer, kept alive with this structure

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("PP");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);

			// image is copied as given into the first slot.
			mem.setPointer(offsets[0], image);
			// 32-byte buffer for the frame filled in by the native side
			frameMem = new Memory(32);
			mem.setPointer(offsets[1], frameMem);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// Read returns the pointer in the frame slot, which is frameMem unless the native side
			// replaced it; the 32 bytes are not decoded here.
			frame = mem.getPointer(offsets[1]);
		}
	}

	// =================================
	public static class fcGetStatus extends ParamStructureBase {
		public int block; // [in]
		public int status; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("II");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], block);
			// The status slot starts at 0 and is read back, while block is input only.
			mem.setInt(offsets[1], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			status = mem.getInt(offsets[1]);
		}

	}

	public static class fcSetPosition extends ParamStructureBase {
		public int block; // [in]
		public int distance; // [in]
		public int relative; // [in]
		public int speed; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("IIII");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], block);
			mem.setInt(offsets[1], distance);
			mem.setInt(offsets[2], relative);
			// All four ints are inputs, so Read is empty.
			mem.setInt(offsets[3], speed);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	public static class fcGetPosition extends ParamStructureBase {
		public int block; // [in]
		public int position; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("II");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], block);
			// position is an output, zeroed going in and read back after the call.
			mem.setInt(offsets[1], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			position = mem.getInt(offsets[1]);
		}
	}

	public static class fcSetSpeed extends ParamStructureBase {
		public int block; // [in]
		public int speed; // [in/out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("II");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			mem.setInt(offsets[0], block);
			mem.setInt(offsets[1], speed);

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			// speed makes a round trip: the requested value goes out, and the value found in the
			// slot afterwards replaces it.
			speed = mem.getInt(offsets[1]);
		}
	}

	// FcGate
	public static class fcGETIMAGE extends ParamStructureBase {
		public Pointer image;   // void*
		public int[] frame = null;

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = new int[2];
			// Built with AddVar instead of a layout string: a pointer-sized field, then a 32-byte
			// field held inside the record itself, so no separate frame buffer is allocated.
			offsets[0] = helper.AddVar(Native.POINTER_SIZE);
			offsets[1] = helper.AddVar(32);
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);

			// Only the pointer slot is cleared here, and the 32-byte area is left as allocated.
			mem.setPointer(offsets[0], Pointer.NULL);

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			image = mem.getPointer(offsets[0]);
			// The 32 inline bytes are read as 8 four-byte ints, and frame stays null until Read
			// runs.
			frame = mem.getIntArray(offsets[1], 8);
		}
	}

	// =================================
	public static class CommonUSEDEVICE extends ParamStructureBase {
		public String DeviceName; // [in]
		public int Mode; // [in]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(DeviceName, mem, offsets[0]);
			mem.setInt(offsets[1], Mode);

			return mem;
		}

		@Override
		public void Read(Pointer mem) {
		}
	}

	public static class CommonGETDEVICEINFO extends ParamStructureBase {
		public Pointer DevInfo; // [out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("P");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			// One NULL output slot is sent, and Read returns the device-info pointer raw.
			mem.setPointer(offsets[0], Pointer.NULL);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			DevInfo = mem.getPointer(offsets[0]);
		}
	}

	public static class CommonGETDEVICELIST extends ParamStructureBase {
		public String filter;       // [in]
		public Pointer devices;      // [out]
		public int ndevices;            // [in/out]

		// helper structures
		public static final int[] offsets;
		protected static final int SIZE;
		static {
			PackingHelper helper = new PackingHelper();
			helper.setPacking(PACKING);
			offsets = helper.CreateFromString("SPI");
			SIZE = helper.getSize();
		}

		@Override
		public Memory Create() {
			SafeMemory mem = new SafeMemory(SIZE);
			StoreString(filter, mem, offsets[0]);
			mem.setPointer(offsets[1], Pointer.NULL);
			// The list pointer starts as NULL and the count as 0, and Read returns both after the
			// call.
			mem.setInt(offsets[2], 0);
			return mem;
		}

		@Override
		public void Read(Pointer mem) {
			devices = mem.getPointer(offsets[1]);
			ndevices = mem.getInt(offsets[2]);
		}
	}

	// Picks the wide-string accessors of the JNA version present at runtime
	public static class UniStr {
		/**
		 * version is 0 until a lookup succeeds, then 1 for the older getString/setString pair that
		 * takes a wide flag, or 2 for getWideString/setWideString. These static fields are shared
		 * by every caller.
		 */
		static int version = 0;
		static Method getMethod = null;
		static Method setMethod = null;

		/**
		 * Tries the newer JNA method names first and falls back to the older ones, storing the
		 * matching Method objects for setString and getString to invoke.
		 */
		static int getVersion() {
			try {
				getMethod = Pointer.class.getDeclaredMethod("getWideString", long.class);
				setMethod = Pointer.class.getDeclaredMethod("setWideString", long.class, String.class);
				version = 2;
				return 2;
			} catch (NoSuchMethodException | SecurityException ex) {
				try {
					getMethod = Pointer.class.getDeclaredMethod("getString", long.class, boolean.class);
					setMethod = Pointer.class.getDeclaredMethod("setString", long.class, String.class, boolean.class);

					version = 1;
					return 1;
				} catch (NoSuchMethodException | SecurityException ex1) {
					// When neither pair exists, version stays 0, so the next setString or
					// getString call repeats the lookup.
					return -1;
				}
			}
		}

		public static void setString(Pointer nativeData, String data) {
			if (version == 0) {
				getVersion();
			}
			try {
				if (version == 1) {
					// Version 1 passes true as the wide flag so that the older method writes wide
					// characters; version 2 methods are wide by definition. Both write at offset
					// 0.
					setMethod.invoke(nativeData, 0, data, true);
				} else {
					setMethod.invoke(nativeData, 0, data);
				}
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
			}
		}

		public static String getString(Pointer nativeData) {
			if (version == 0) {
				getVersion();
			}
			try {
				if (version == 1) {
					// The reflective call returns an Object, and toString turns the resulting
					// String back into the declared type.
					return getMethod.invoke(nativeData, 0, true).toString();
				} else {
					return getMethod.invoke(nativeData, 0).toString();
				}
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
				// Any reflective failure, including an exception thrown inside JNA and wrapped as
				// InvocationTargetException, yields an empty string instead of propagating.
				return "";
			}
		}
	}

}
