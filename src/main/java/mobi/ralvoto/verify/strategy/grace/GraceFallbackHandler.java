package mobi.ralvoto.verify.strategy.grace;

import mobi.ralvoto.verify.strategy.offline.OfflineFallbackHandler;

/**
 * Mode-1 handler in the legacy manager; handled as offline, the mode unknown modes fall back to.
 */
public class GraceFallbackHandler extends OfflineFallbackHandler {
}
