/*
 * Turns a millisecond duration into text such as "1 day, 1 hour ago" by dividing greedily through
 * an ordered table of units from year down to second. Unit names, the plural suffix and "ago" are
 * taken from AllBackupAdapter.times_string when that map exists, with English words as the
 * fallback. The Date overloads pass refDate minus date as the duration.
 */
package com.cydanix.backup.util;

import android.annotation.SuppressLint;

import com.cydanix.backup.AllBackupAdapter;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class TimeAgo {
	/**
	 * Insertion order, largest unit first, is what makes the decomposition greedy. Month is a
	 * fixed 30 days and year a fixed 365.
	 */
	public static final Map<String, Long> times = new LinkedHashMap<String, Long>();
	
	
	
	static {
	    times.put("year", TimeUnit.DAYS.toMillis(365));
	    times.put("month", TimeUnit.DAYS.toMillis(30));
	    times.put("week", TimeUnit.DAYS.toMillis(7));
	    times.put("day", TimeUnit.DAYS.toMillis(1));
	    times.put("hour", TimeUnit.HOURS.toMillis(1));
	    times.put("minute", TimeUnit.MINUTES.toMillis(1));
	    times.put("second", TimeUnit.SECONDS.toMillis(1));
	}
	public static String toRelative(long duration,int num) {
	    StringBuilder res = new StringBuilder();
	    int i=0;
	    String unitName=null;
	    String pluralSuffix=null;
	    if(AllBackupAdapter.times_string!=null){
	    
	       pluralSuffix=AllBackupAdapter.times_string.get("s");
	    }
	    
	    for (Map.Entry<String, Long> unit : times.entrySet()) {

	    	if(AllBackupAdapter.times_string!=null){
	    		unitName=AllBackupAdapter.times_string.get(unit.getKey());
	   		    
	    	}
	    	
	        // For 90,061,000 ms: year, month and week give 0, day gives 1 leaving 3,661,000, then
	        // 1 hour, 1 minute and 1 second.
	        long timeDelta = duration / unit.getValue();
	        if (timeDelta > 0) {

	            res.append(timeDelta).append(" ")
	               .append(unitName!=null?unitName:unit.getKey()).append(timeDelta > 1 ? (pluralSuffix!=null?pluralSuffix:"s") : "").append(", ");
	            duration -= unit.getValue() * timeDelta;
	            i++;
	        }
	        // i counts only the units actually appended, so num limits how many nonzero parts
	        // appear; num 2 on the example gives "1 day, 1 hour ago".
	        if ( i == num)
	            break;
	    }

	    String secs=null;
	    String ago=null;
	    if(AllBackupAdapter.times_string!=null){
			 ago=AllBackupAdapter.times_string.get("ago");
			 secs=AllBackupAdapter.times_string.get("second");
	    }
	    
	    // Durations under one second, or negative ones, leave res empty and produce the singular
	    // "0 second ago".
	    if ("".equals(res.toString()))
	        res= new StringBuilder().append("0 ").append(secs!=null?secs+" "+ago:"second ago");
	    else {
	    	// Drops the trailing ", " left by the last appended unit.
	    	res.setLength(res.length() - 2);
	        res.append(" ").append(ago!=null?ago:"ago");
	    }

	    return res.toString();
	}
	
	public static String toRelative(long duration) {
	    return toRelative( duration, times.size() );
	}

	public static String toRelative(Date date, Date refDate) {
	    // This check runs only when assertions are enabled; otherwise a later date yields a
	    // negative duration.
	    assert !date.after(refDate);
	    return toRelative( refDate.getTime() - date.getTime() );
	}  
	public static String toRelative(Date date, Date refDate,int num) {
	    assert !date.after(refDate);
	    return toRelative( refDate.getTime() - date.getTime(),num );
	}  

}
