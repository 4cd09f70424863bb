package mobi.ralvoto.verify.strategy.legacy;

import mobi.ralvoto.verify.strategy.offline.OfflineResultHandler;

/**
 * Mode-3 handler in the default manager; handled as offline, the mode unknown modes fall back to.
 */
public class LegacyResultHandler extends OfflineResultHandler {
}
