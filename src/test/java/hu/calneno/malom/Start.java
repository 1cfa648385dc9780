/*
 * Runs the app under Robolectric through AppHost and replays the file named by the steps property,
 * passing each line to host.step. Once the activity is finishing, the remaining lines are only
 * printed as skipped. The profile property picks the host's profile, with "default" when it is
 * unset.
 */
package hu.calneno.malom;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=Start -Dsteps=FILE -Dprofile=NAME` starts the app as its
 * launcher does and plays the steps file, one step a line (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void play() throws Exception {
		AppHost host = new AppHost(System.getProperty("profile", "default")).start();
		try {
			String steps = System.getProperty("steps");
			// Without a steps property the app just starts and stops. The finally block stops the
			// host even when a step throws.
			if (steps != null)
				for (String line : Files.readAllLines(Paths.get(steps)))
					if (!host.getActivity().isFinishing())
						host.step(line);
					else
						System.out.println("the app has closed; skipped: " + line);
		} finally {
			host.stop();
		}
	}
}
