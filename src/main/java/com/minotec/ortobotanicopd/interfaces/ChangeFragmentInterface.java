/*
 * Callback for switching fragments, given an Info and an integer type.
 */
package com.minotec.ortobotanicopd.interfaces;

import com.minotec.ortobotanicopd.utilities.Info;

public interface ChangeFragmentInterface {

    void changeFragment(Info info, int type);
}
