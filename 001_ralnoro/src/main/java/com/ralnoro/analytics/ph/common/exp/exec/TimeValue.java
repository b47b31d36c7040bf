package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;

import java.text.MessageFormat;

/**
 * Represents a time value.  Time is kept internally
 * in GMT seconds.  By adding the time zone offset, client time can be calculated.
 * TimeValue also keeps track of whether it represents a time literal.  A time
 * literal is a time that is not tied to a GMT offset, and so is not adjustable
 * for any client time zone offsets.  Non-literal time is time that already has an offset
 * tied to a given zone.  Comparing two non-literal times is simple - they are comparable by
 * GMT seconds.  Comparing literals is the same scenario - no adjustments are necessary.  When
 * comparing a literal to a non-literal, the GMT offset of the non-literal time must be subtracted
 * from the GMT seconds of the time literal, meaning the comparison always happens in GMT seconds.
 */
public class TimeValue implements Comparable<TimeValue> {
    private long m_timeInSeconds;
    private long m_gmtOffsetInSeconds;
    private boolean m_isLiteral = false;
    
    public TimeValue(long timeInSeconds) {
        m_timeInSeconds = timeInSeconds;
        m_isLiteral = true;
    }
    
    /**
     * Stores GMT seconds: client 3600 with offset -18000 gives 21600.
     */
    public TimeValue(long clientTimeInSeconds, long gmtOffsetInSeconds) {
        m_gmtOffsetInSeconds = gmtOffsetInSeconds;
        m_timeInSeconds = clientTimeInSeconds - gmtOffsetInSeconds;
    }
    
    /**
     * Builds from client clock parts: 10:30:00 with offset 3600 gives 37800 - 3600 = 34200 GMT
     * seconds.
     */
    public TimeValue(long clientHours, long clientMinutes, long clientSeconds, long gmtOffsetInSeconds) throws ArgumentOutOfRangeEvaluationException {
        m_gmtOffsetInSeconds = gmtOffsetInSeconds;
        m_timeInSeconds = clientHours * 3600 + clientMinutes * 60 + clientSeconds;
        m_timeInSeconds -= gmtOffsetInSeconds;
    }
    
    /**
     * This method returns GMT seconds.
     * @return GMT seconds.
     */
    public long getTimeInSeconds() { return m_timeInSeconds; }
    /**
     * Adds the offset back; a literal has offset 0, so it returns its own seconds.
     */
    public long getClientSeconds() { return computeClientSeconds(m_timeInSeconds, m_gmtOffsetInSeconds); }
    public long getGMTOffsetInSeconds() { return m_gmtOffsetInSeconds; }
    
    public boolean isLiteral() { return m_isLiteral; }
    
    /**
     * Determines whether the one time value comes before the other.
     * @param rhs
     * @return -1, 0 or +1 based on m_timeInSeconds.
     */
    @Override
    public int compareTo(TimeValue rhs) {
        boolean lhsIsLiteral = m_isLiteral;
        boolean rhsIsLiteral = rhs.m_isLiteral;
        
        if (lhsIsLiteral && rhsIsLiteral) {
            // Neither has an offset to compensate for
            return compare(m_timeInSeconds, rhs.getTimeInSeconds());
        }
        else if (lhsIsLiteral) {
            // A literal is shifted by the other side's offset before comparing, so it is read as
            // client time in that zone.
            return compare(m_timeInSeconds - rhs.getGMTOffsetInSeconds(), rhs.getTimeInSeconds());
        }
        else if (rhsIsLiteral) {
           // Same shift applied to the literal on the right, keeping the result antisymmetric.
           return compare(m_timeInSeconds, rhs.getTimeInSeconds() - m_gmtOffsetInSeconds);
        }
        
        // Both are non-literal, so there is no reason to compensate for offsets (which has already been done)
        return compare(m_timeInSeconds, rhs.getTimeInSeconds());
    }
    
    /**
     * toString displays the time value as a "client" time using the client time zone.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Output format - HH:mm:ss-HH:mm (or +HH:mm for a non-negative zone offset)
        //    * Doesn't account for daylight savings time.
        long rawClientSeconds = computeClientSeconds(m_timeInSeconds, m_gmtOffsetInSeconds);
        // Hours are not reduced modulo 24, and negative client seconds give negative fields.
        long clientSeconds = rawClientSeconds % 60;

        long rawMinutes = rawClientSeconds / 60;
        long clientMinutes = rawMinutes % 60;
        long clientHours = rawMinutes / 60;
        
        Object[] timeParts = {
                new Long(clientHours), new Long(clientMinutes), new Long(clientSeconds)
        };
        
        // Offset 19800 gives 330 minutes, shown as +05:30; -12600 gives -03:30 after the sign is
        // taken from the raw minutes.
        long zoneRawMinutes = m_gmtOffsetInSeconds / 60;
        long zoneMinutes = zoneRawMinutes % 60;
        long zoneHours = zoneRawMinutes / 60;

        Object[] zoneParts = {
                new Long(Math.abs(zoneHours)), new Long(Math.abs(zoneMinutes))
        };

        StringBuffer result = new StringBuffer();

        result.append(MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}",
                timeParts));

        result.append((zoneRawMinutes < 0) ? "-" : "+");

        result.append(MessageFormat.format("{0,number,00}:{1,number,00}", zoneParts));

        return result.toString();
    }
    
    public String toDebugString() {
        return "TimeValue: time = " + m_timeInSeconds + " seconds, gmtOffset = " + m_gmtOffsetInSeconds +
            ".  isLiteral = " + m_isLiteral;
    }
    
    /**
     * Converts GMT seconds to client seconds.
     * @param gmtSeconds
     * @param gmtOffsetInSeconds
     * @return Corresponding client time
     */
    public static long computeClientSeconds(long gmtSeconds, long gmtOffsetInSeconds) {
        return gmtSeconds + gmtOffsetInSeconds;
    }
    
    /**
     * A simple comparison
     * @return -1, 0 or 1 depending on whether lhs is less than, equal to or greater than rhs.
     */
    private int compare(long lhs, long rhs) {
        // Avoids subtraction, which could overflow for widely separated longs.
        if (lhs == rhs) return 0;
        else if (lhs < rhs) return -1;
        else return 1;
    }
}
