package com.taldelin.dralevia.sync.client;

/**
 * The membership of a cloud account as the account service reports it: the plan (basic, standard
 * or premium), whether it is a trial, how many months it runs, and the member's public user name and
 * avatar.
 */
public final class AccountManagementResult {

    public static final String BASIC = "basic";
    public static final String STANDARD = "standard";
    public static final String PREMIUM = "premium";

    private final String membership;
    private final boolean trial;
    private final int planDurationMonths;
    private final String userName;
    private final String avatarUrl;

    public AccountManagementResult(String membership, boolean trial, int planDurationMonths, String userName,
            String avatarUrl) {
        // A missing membership counts as basic. An unknown value makes all three membership checks
        // false.
        this.membership = membership == null ? BASIC : membership;
        this.trial = trial;
        this.planDurationMonths = planDurationMonths;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
    }

    public boolean isBasicMembership() {
        // Case is ignored, so "Basic" and "basic" both match; the same holds for the other two
        // plans.
        return BASIC.equalsIgnoreCase(membership);
    }

    public boolean isStandardMembership() {
        return STANDARD.equalsIgnoreCase(membership);
    }

    public boolean isPremiumMembership() {
        return PREMIUM.equalsIgnoreCase(membership);
    }

    public boolean isTrial() {
        return trial;
    }

    public int getPlanDurationMonths() {
        return planDurationMonths;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
