package loader

/**
 * Stand-in for the ad loader (plain): ads load through the ads SDK stand-in's views.
 */
class AdsLoader
