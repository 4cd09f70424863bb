/*
 * Assigns ranking scores to apps from an XML list of package and score pairs. applyScores loads
 * the list through loadScores and gives every system app a baseline of 50. Then, for each entry,
 * it looks up the package's components and gives the entry's score to the first app whose
 * component matches one of them and whose icon IconCache reports as available. The XML comes from
 * LauncherConfig when that holds a parser, otherwise from the resource id given to the
 * constructor. A parse failure is logged and leaves every score unchanged.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.ComponentLookup;
import cn.belrotor.launcher2.util.Logger;

import mobi.ralvoto.styleable.Styleable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApplicationScoreParser
{
    Context context;
    int xmlRes;

    public ApplicationScoreParser(Context context, int resId)
    {
        xmlRes = resId;
        this.context = context;
    }

    public void applyScores(ArrayList<AppInfo> infos)
    {
        ArrayList<ScoreEntry> scores = this.loadScores();

        // A null list means parsing failed; in that case not even the system-app baseline is
        // applied.
        if (scores != null)
        {
            for( AppInfo info : infos )
            {
                if ( info.isSystemApp() )
                {
                    // The baseline is set before the entries are applied, so a configured score
                    // overrides it; a later entry for the same component overwrites an earlier
                    // one.
                    info.setScore(50);
                }
            }

            IconCache iconCache = IconCache.getInstance(null);

            for ( ScoreEntry entry : scores )
            {
                ArrayList<ComponentName> componentList = ComponentLookup.getInstance(this.context).getComponents(entry.packageName);

                // If a package has components A and B and only B matches an app with an available
                // icon, A finds nothing and B takes the score; once one component matches, the
                // package's remaining components are skipped.
                for ( ComponentName componentName : componentList )
                {
                    boolean found = false;

                    for ( AppInfo info : infos )
                    {
                        // Both class and package names must match, and every app needs a non-null
                        // component, which holds for apps built from a ResolveInfo.
                        if ( componentName.getClassName().equals( info.getComponent().getClassName() )
                            && componentName.getPackageName().equals( info.getComponent().getPackageName() )
                            && iconCache.isAvailable(componentName) )
                        {
                            info.setScore(entry.score);
                            found = true;
                            break;
                        }
                    }

                    // The first matching component settles this entry
                    if (found)
                    {
                        break;
                    }
                }
            }

            scores.clear();
        }
    }

    /**
     * Skips to the first start tag and requires it to be named firstElementName; an empty document
     * or a different root throws XmlPullParserException, which loadScores catches.
     */
    private final static void beginDocument(XmlPullParser parser, String firstElementName)
        throws XmlPullParserException, IOException
    {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
               && type != XmlPullParser.END_DOCUMENT)
        {
            ;
        }

        if (type != XmlPullParser.START_TAG)
        {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(firstElementName))
        {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + firstElementName);
        }
    }

    private ArrayList<ScoreEntry> loadScores()
    {
        try
        {
            final ArrayList<ScoreEntry> scoreList = new ArrayList<ScoreEntry>();

            // The parser and its attribute ids are replaced as a pair, so indices 0 and 1 always
            // read from attributes that match the XML being parsed.
            XmlResourceParser parser = LauncherConfig.getInstance(context).orderXml;
            int[] attNumId = LauncherConfig.getInstance(context).attrIds;
            if( parser == null ) {
                parser = context.getResources().getXml(xmlRes);
                attNumId = Styleable.ATTRS_GROUP_10;
            }

            // The attribute set tracks the parser's current position, so each
            // obtainStyledAttributes call reads the tag the parser is on at that moment.
            AttributeSet attrs = Xml.asAttributeSet(parser);

            int depth = 0;
            beginDocument(parser, "applicationscore");

            depth = parser.getDepth();
            int type;

            // The loop stops at the root's own closing tag (an END_TAG at the recorded depth) or
            // at the end of the document; end tags nested deeper are stepped over.
            while ( (( (type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth ) && type != XmlPullParser.END_DOCUMENT) )
            {
                if ( type != XmlPullParser.START_TAG )
                {
                    continue;
                }

                final String name = parser.getName();

                if ( "application".equals(name) )
                {
                    {
                        TypedArray typedArray = context.obtainStyledAttributes(attrs, attNumId);
                        ScoreEntry scEntry = new ScoreEntry(this);

                        // A missing package attribute yields null here; a missing score attribute
                        // yields 0.
                        scEntry.packageName = typedArray.getString(0);
                        scEntry.score = typedArray.getInteger(1, 0);

                        // The TypedArray goes back to the system pool and must not be read after
                        // this.
                        typedArray.recycle();
                        scoreList.add(scEntry);
                    }
                }
            }

            return scoreList;
        }
        catch ( XmlPullParserException ex )
        {
            Logger.warnWithTrace("Launcher.ApplicationScore", "Got exception parsing favorites.", ex);
        }
        catch ( IOException ex )
        {
            Logger.warnWithTrace("Launcher.ApplicationScore", "Got exception parsing favorites.", ex);
        }

        return null;
    }
}
