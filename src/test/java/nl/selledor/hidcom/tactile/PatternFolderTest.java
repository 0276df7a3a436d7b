/*
 * Checks how patternHolder loads a folder. tactor.lut maps tactor addresses to display IDs, each
 * XML file becomes a pattern named after the file, and updatePath returns how many patterns
 * loaded, logging [OK] or [FAIL] per file. Both tests use the one patternHolder instance, so each
 * points it at a fresh temporary folder before asserting.
 */
package nl.selledor.hidcom.tactile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import nl.selledor.hidcom.TestProgram;
import nl.selledor.ntp.proto.nano.BodyPart;
import nl.selledor.ntp.proto.nano.ProtocolPattern;

import org.junit.Test;

/**
 * The pattern folder: tactor.lut and the XML patterns.
 */
public class PatternFolderTest {

    /**
     * The text is encoded with the platform's default charset.
     */
    static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    /**
     * Builds an Action with time 0, intensity 9 and duration 300, plus whatever elements the
     * caller adds.
     */
    static String action(String rest) {
        return "<Action><Time>0</Time><Intensity>9</Intensity><Duration>300</Duration>" + rest + "</Action>";
    }

    @Test
    public void patternsAreReadThroughTheTactorTable() throws Exception {
        File dir = Files.createTempDirectory("patterns").toFile();
        // The line starting with * does not spoil the table, since address 1 still maps to 12
        // below.
        write(dir, "tactor.lut", "* tactor:display id\n1:12\n3:30\n");
        // Three ways an action gets its display ID: address 1 through the table (12); address 3
        // with its own displayID of 44, which wins over the table's 30; and address 2, absent from
        // the table, which keeps 2 and passes its coordinates through.
        write(dir, "good.xml", "<Pattern><ArrayOfAction Priority=\"Whenever\"><bodyPart>TORSO</bodyPart>"
                + action("<Address>1</Address>") + action("<Address>3</Address><displayID>44</displayID>")
                + action("<Address>2</Address><verticalCoor>2</verticalCoor><circumferenceCoor>5</circumferenceCoor>")
                + "</ArrayOfAction></Pattern>");
        write(dir, "badpriority.xml", "<Pattern><ArrayOfAction Priority=\"Soon\">" + action("") + "</ArrayOfAction></Pattern>");
        // Lacks Duration and Address and counts as the second [FAIL].
        write(dir, "noduration.xml", "<Pattern><ArrayOfAction><Action><Time>0</Time><Intensity>9</Intensity></Action></ArrayOfAction></Pattern>");
        // notes.txt is neither [OK] nor [FAIL], so only .xml files are tried.
        write(dir, "notes.txt", "not a pattern");
        TestProgram.Log log = TestProgram.Log.capture();

        // Only good.xml loads, so the count is 1.
        assertEquals(1, patternHolder.getInstance().updatePath(dir.getPath()));

        assertEquals(1, log.count("[OK]"));
        assertEquals(2, log.count("[FAIL]"));
        ProtocolPattern.Pattern good = patternHolder.getInstance().getPattern("good");
        assertEquals(ProtocolPattern.Pattern.Whenever, good.priority);
        assertEquals(BodyPart.TORSO, good.bodyPart);
        assertEquals(12, good.actions[0].location.displayID);
        assertEquals(44, good.actions[1].location.displayID);
        assertEquals(2, good.actions[2].location.displayID);
        assertEquals(2, good.actions[2].location.verticalCoor);
        assertEquals(5, good.actions[2].location.circumferenceCoor);
        // A file that failed leaves no pattern behind.
        assertNull(patternHolder.getInstance().getPattern("badpriority"));
    }

    @Test
    public void withoutATableTactorsMapToThemselves() throws Exception {
        File dir = Files.createTempDirectory("patterns").toFile();
        // An empty folder loads nothing and leaves tactors mapped to themselves.
        assertEquals(0, patternHolder.getInstance().updatePath(dir.getPath()));
        assertEquals(5, patternHolder.getInstance().getLUTValue(5));
        assertEquals(0, patternHolder.getInstance().getLUTValue(0));
        // Address 33 gives 0 where 5 gives 5.
        assertEquals(0, patternHolder.getInstance().getLUTValue(33));
        // A folder that does not exist gives 0 rather than an exception.
        assertEquals(0, patternHolder.getInstance().updatePath(new File(dir, "missing").getPath()));

        // a table with a line that can't be read: the patterns still load, on the identity map
        write(dir, "tactor.lut", "1:12\n40:5\n");
        write(dir, "one.xml", "<Pattern><ArrayOfAction>" + action("<Address>1</Address>") + "</ArrayOfAction></Pattern>");
        assertEquals(1, patternHolder.getInstance().updatePath(dir.getPath()));
        assertEquals(1, patternHolder.getInstance().getPattern("one").actions[0].location.displayID);
    }
}
