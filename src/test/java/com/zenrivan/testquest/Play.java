package com.zenrivan.testquest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the game and replays a user's input from the file named by -Dinput, one step a line:
 * "tap X Y" (screen pixels), "back", "yes" or "no" (the dialog on screen), "wait MS", "save FILE"
 * (the screen as PNG). -Dscreen=narrow gives a narrow portrait screen. Not named like a test, so
 * a plain mvn test skips it: mvn -q test -Dtest=Play -Dinput=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        String input = System.getProperty("input");
        if (input == null) throw new IllegalArgumentException("give the input file: -Dinput=FILE");
        GameHost host = new GameHost("narrow".equals(System.getProperty("screen")) ? GameHost.NARROW : GameHost.LANDSCAPE);
        host.run(1500);
        for (String line : Files.readAllLines(Paths.get(input))) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "tap": host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); host.run(300); break;
                case "back": host.back(); host.run(300); break;
                case "yes": case "no":
                    if (!host.answer(w[0].equals("yes"))) System.out.println("no dialog on screen to answer " + w[0]);
                    host.run(300);
                    break;
                case "wait": host.run(Long.parseLong(w[1])); break;
                case "save": host.save(w[1]); System.out.println("saved " + w[1]); break;
                case "": break;
                default: if (!w[0].startsWith("#")) throw new IllegalArgumentException("unknown step: " + line);
            }
        }
        host.stop();
    }
}
