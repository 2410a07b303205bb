package config

import javax.inject.Inject

/**
 * Stand-in for the ads configuration helper (plain): no remote ad configuration here.
 */
class AdsConfigHelper @Inject constructor()
