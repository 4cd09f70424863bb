/*
 * Declares an empty package-private class with no members.
 */
package mobi.ralvoto.launchercommon.appclassifier;

class Placeholder
{
    
}
