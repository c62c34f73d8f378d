import PrIns.Core;
import PrIns.Exceptions.General;

import java.util.Arrays;

/**
 * A caller of the library: opens a module, prints its info, sets each NAME=VALUE pair and reads
 * it back, lists the properties with their values, and prints the error for a property that was
 * never set. Arguments: MODULE GROUP [NAME=VALUE ...]
 */
public class Example {
    public static void main(String[] args) throws General {
        Core.gxModule module = new Core.gxModule(args[0], args[1]);
        Core.gxModuleInfo info = module.getModuleInfo();
        System.out.println("module: " + info.getDescription() + ", version " + info.getVersion());
        for (int i = 2; i < args.length; i++) {
            // The limit of 2 keeps any later '=' in the value, so a=b=c sets a to "b=c".
            String[] pair = args[i].split("=", 2);
            module.setProperty(pair[0], pair[1]);
            System.out.println(pair[0] + " = " + module.getProperty(pair[0]));
        }
        System.out.println("properties: " + Arrays.toString(module.getProperties(true)));
        try {
            // "missing" is never set, so the getter throws General and the catch prints the
            // library's text.
            module.getProperty("missing");
        } catch (General e) {
            System.out.println("error: " + e.getMessage());
        }
        module.close();
    }
}
