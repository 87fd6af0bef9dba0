/*
 * Lists five fault groups, each paired with a CommandFrame built from 0 to 4 in ordinal order and
 * an Android color int: red for four groups, blue for USTERKI_KOMUNIKATY.
 */
package app.decode;

import android.graphics.Color;
import app.frame.CommandFrame;

public enum FaultGroup {
	USTERKI_AKTUALNE_GAZU(new CommandFrame(0), Color.RED),
	USTERKI_ZAPAMIETANE_GAZU(new CommandFrame(1), Color.RED),
	USTERKI_AKTUALNE_BENZYNY(new CommandFrame(2), Color.RED),
	USTERKI_ZAPAMIETANE_BENZYNY(new CommandFrame(3), Color.RED),
	USTERKI_KOMUNIKATY(new CommandFrame(4), Color.BLUE);
	
	public final CommandFrame code;
	public final int color;
	
	FaultGroup(final CommandFrame code, final int color) {
		this.code = code;
		this.color = color;
	}
}
