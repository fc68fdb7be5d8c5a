package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX reward.
 */
public class MaxReward {
}
