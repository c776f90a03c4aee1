/*
 * The keys of curated school sounds: a role and a size, spelled in lower case inside the
 * "<school>.<role>.<size>" keys of approved_school_sounds.json.
 */
package com.bk.arts.vfx;

public final class ApprovedSchoolSoundPolicy {
    private ApprovedSchoolSoundPolicy() {}

    public enum Size { SMALL, MEDIUM, LARGE }

    public enum Role { SWING, RELEASE, EXPLOSION }
}
