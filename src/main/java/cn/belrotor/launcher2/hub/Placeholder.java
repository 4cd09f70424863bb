package cn.belrotor.launcher2.hub;

/**
 * Declares no members.
 */
class Placeholder {
}
