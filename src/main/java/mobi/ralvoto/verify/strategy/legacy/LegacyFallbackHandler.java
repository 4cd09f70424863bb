package mobi.ralvoto.verify.strategy.legacy;

import mobi.ralvoto.verify.strategy.offline.OfflineFallbackHandler;

/**
 * Mode-3 handler in the legacy manager; handled as offline, the mode unknown modes fall back to.
 */
public class LegacyFallbackHandler extends OfflineFallbackHandler {
}
