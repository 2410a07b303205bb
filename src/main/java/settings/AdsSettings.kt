package settings

/**
 * Stand-in for the ad settings (plain): no ad settings here.
 */
class AdsSettings
