package nl.selledor.hidcom;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

// Available commands may be constructed via associating a command name with a function anonymous
// using BuildHidComLibrary()

public class CommandLibrary {

    // get returns the command with associated name (this is mostly the name of the command)
    private final SortedMap<String, Command> commands;

    // Dispatch the command given as comma separated list of arguments
    // comma_separated_args_string is of the format <commandname>,<arg0>,<arg1>,...,<argN>
    // returns null if command is not found
    public String Dispatch(String comma_separated_args_string)
    {
        if (comma_separated_args_string == null) {
            return null;
        }
        String [] args = Command.PreProcess(comma_separated_args_string);
        // Keys are the trimmed names from Command.Name(). A command runs only when the number of
        // arguments after the name equals its ArgCount(); otherwise, as for an unknown name, the
        // result is null. Example: "bleconnectdevice,CM1" splits into 2 items, giving 1 argument,
        // which matches.
        Command cmd = commands.get(args[0].trim());
        return cmd != null && cmd.ArgCount() == args.length - 1 ? cmd.Do(args) : null;
    }

    // get the doc string, describes all available commands
    public String DocString(){
        String doc = "";
        // Used to skip the newline after the last entry. For an empty map this is -1 and the loop
        // does not run.
        int lastelement_index = commands.size() -1;
        int element_index_counter = 0;
        for(Command cmd : commands.values()){
            doc += cmd.DocString();
            // add carrage return on all but last element
            if (element_index_counter++ != lastelement_index)
                doc += "\n";
        }
        return doc;
    }

    // get docstring for specific command name 'commandname'
    public String DocString(String commandname){
        Command cmd = commands.get(commandname);
        return cmd != null ? cmd.DocString() : "A command spelled '" + commandname + "' is not available.";
    }

    // Construct a CommandLibrary according to com bridge functions
    public static CommandLibrary BuildHidComLibrary(ComBridge com)
    {
        // map of available commands
        SortedMap<String, Command> mp = new TreeMap<String, Command>() ;

        // We need a dummy object for referencing the lib in the doc function.
        final CommandLibrary lib = new CommandLibrary(mp);

        // The first token of the format is the map key, so a duplicate name replaces the earlier
        // command. The TreeMap keeps the help output in alphabetical order.
        lib.AddCommand(new Command("blegetserialport", "Check what serial port is currently used for the BLE112 module") {
            @Override
            public String Do(String[] argstring) {
                return "BLE112 module is currently using " + com.getBLEManager().getBLE112Port();
            }
        });

        lib.AddCommand(new Command("bleconnectserialport,<serialportname>", "Connect to the serial port name on which the ble112 device is located") {
            @Override
            public String Do(String[] argstrings) {
                // argstrings[0] is the command name. Dispatch only calls this with exactly one
                // argument, so index 1 exists.
                final String portname = argstrings[1].trim();
                return com.getBLEManager().connectBLE112(portname) ?
                        "Successfully connected BLE112 module on port: '" + portname + "'" :
                        "Failed to connect BLE112 module on port: '" + portname + "'";

            }
        });

        lib.AddCommand(new Command("bleisdeviceconnected", "Check if the BLE112 module is connected to a BLE device") {
            @Override
            public String Do(String[] argstring) {
                String response = "BLE112 module is ";
                if (com.getBLEManager().isConnected()) {
                    return response + "connected";
                } else {
                    return response + "not connected";
                }
            }
        });
        lib.AddCommand(new Command("blegetdevices", "Print a list of available ble devices") {
            @Override
            public String Do(String[] argstring) {
                ArrayList<String> devices = com.getBLEManager().getBLEDevices();
                if (devices != null) {
                    String response = "Found " + devices.size() + " compattible devices:";
                    for (String dev : devices) {
                        response += "   " + dev + "\n";
                    }
                    return response;
                } else {
                    return "Couldn't obtain any devices";
                }
            }
        });
        lib.AddCommand(new Command("bleconnectdevice,<devicename>", "Try to connect to the given ble device") {
            @Override
            public String Do(String[] argstring) {
                String devicename = argstring[1].trim();
                String response = com.getBLEManager().connectSelledorCM(devicename);
                return  "Attempted connection request result: " + response;
            }
        });

        lib.AddCommand(new Command("help", "Display this help message") {
            @Override
            public String Do(String[] argstring) {
                // lib was created before any command was added, so help lists the commands present
                // at call time, itself included.
                return lib.DocString();
            }
        });

        return lib;
}

    //---------------------------
    // Command descriptor classes
    //---------------------------

    // Command is a class inheritor that contains a function to execute
    private static abstract class Command {
        // Command names and formats can be as following:
        //   echo,<string>
        //   info
        public String name_and_format;
        public String description;

        public Command(String _name_and_format, String _descr)
        {
            name_and_format = _name_and_format;
            description = _descr;
        }

        // accepts an argument string and returns response.
        // argstring may be in any format.
        public abstract String Do(String [] argstring);

        // Returns the command name which is the first element of the name_and_format string
        public String Name() {
            return PreProcess(name_and_format)[0].trim();
        }

        // Returns the number of arguments in the name_and_format string
        public int ArgCount(){
            // Counts the tokens after the name: "bleconnectdevice,<devicename>" gives 1, "help"
            // gives 0.
            return name_and_format.split(",").length - 1;
        }

        // Provides command name and format accompanies by description
        public String DocString(){
            // Left-aligns the format in 37 characters so the descriptions form a column. A longer
            // format pushes its description to the right.
            return String.format("%1$-37s", name_and_format) + description;
        }

        // Preprocesses an argument string to an array of arguments.
        // Argument format is always separated by comma's
        private static String [] PreProcess(String comma_separated_args_string)
        {
            return comma_separated_args_string.split(",");
        }
    }

    //------------------------------
    // CommandLibrary constructor(s)
    //------------------------------

    // cmds refers to the implementation type
    private CommandLibrary(SortedMap<String, Command> cmds){
        commands = cmds;
    }

    // Just a helper function
    private void AddCommand(Command cmd)
    {
        commands.put(cmd.Name(), cmd);
    }
}
