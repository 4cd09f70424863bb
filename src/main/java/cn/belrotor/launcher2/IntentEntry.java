/*
 * Holds an intent with a display label, an optional subtitle and an optional tag. The intent and
 * label are set only through the constructors. Subtitle and tag can change later.
 */
package cn.belrotor.launcher2;

import android.content.Intent;

public class IntentEntry {
    
    private Intent intent;
    private String label;
    private String subtitle;
    private String tag;
    
    /**
     * Leaves subtitle and tag null until they are set.
     */
    public IntentEntry(Intent intent,String label) {
        this.intent = intent;
        this.label = label;
    }
    
    public IntentEntry(Intent intent,String label,String subtitle){
        this.intent = intent;
        this.label = label;
        this.subtitle = subtitle;
    }
    
    public Intent getIntent() {
        return intent;
    }
    
    public String getLabel() {
        return label;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public String getSubtitle() {
        return subtitle;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public String getTag() {
        return tag;
    }
}
