package ads

import javax.inject.Inject

/**
 * Stand-in for the ads set-up helper (plain): the screen starts the ads SDK stand-in itself.
 */
class AdsInitializer @Inject constructor()
