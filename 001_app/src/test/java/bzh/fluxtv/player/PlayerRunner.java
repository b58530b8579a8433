package bzh.fluxtv.player;

import bzh.fluxtv.runner.AppRunner;

/** The player's start: the shared runner, run from this module so that it loads the player. */
public class PlayerRunner extends AppRunner {
}
