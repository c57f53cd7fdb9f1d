/*
 * Keeps one static slot per ad network, fourteen in all, and forwards the host activity's pause,
 * resume and destroy to each slot that holds a network, always in the same slot order. A static
 * fallback index records how far the chain has advanced. showNextFallbackNetwork moves the index
 * on by one and scans from there for a network to use. A chosen network is tagged as a fallback
 * that points back at this handler, then shown in the view that AdLayoutHelper finds in the parent
 * for its priority. resetFallbackIndex rewinds the index, so the next advance starts again at 1.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.view.View;

/**
 * All state is static, so separate instances share the same networks and the same fallback
 * position, and a reset through one instance is seen by all of them.
 */
public final class AdFallbackChain implements FallbackHandler {
    private static final boolean leadBoltEnabled = false;
    private static final boolean alternateEnabled = false;
    private static int firstIndex = -1;
    private static int secondIndex = -1;
    private static int thirdIndex = -1;
    private static int fourthIndex = -1;
    private static int fifthIndex = -1;
    private static int sixthIndex = 0;
    private static int seventhIndex = -1;
    private static int eighthIndex = -1;
    private static int ninthIndex = -1;
    private static int tenthIndex = -1;
    private static int eleventhIndex = -1;
    private static int twelfthIndex = -1;
    private static int thirteenthIndex = -1;
    private static int fourteenthIndex = -1;
    private static int fifteenthIndex = -1;
    private static int sixteenthIndex = -1;
    private static int seventeenthIndex = -1;
    private static int eighteenthIndex = -1;
    private static int nineteenthIndex = -1;
    private static int twentiethIndex = -1;
    private static int twentyFirstIndex = -1;
    private static int twentySecondIndex = -1;
    private static int twentyThirdIndex = -1;
    private static int twentyFourthIndex = -1;
    private static int twentyFifthIndex = -1;
    private static int twentySixthIndex = -1;
    private static int twentySeventhIndex = -1;
    private static int twentyEighthIndex = -1;
    private static boolean initialized = false;
    /**
     * Network slots start null and stay null until something assigns them, which is why every
     * dispatcher tests each slot before calling it.
     */
    private static FirstFallbackNetwork firstNetwork = null;
    private static SecondFallbackNetwork secondNetwork = null;
    private static ThirdFallbackNetwork thirdNetwork = null;
    private static FourthFallbackNetwork fourthNetwork = null;
    private static FifthFallbackNetwork fifthNetwork = null;
    private static LeadBoltNetwork leadBoltNetwork = null;
    private static SeventhFallbackNetwork seventhNetwork = null;
    private static EighthFallbackNetwork eighthNetwork = null;
    private static NinthFallbackNetwork ninthNetwork = null;
    private static NullAdNetwork nullNetwork = null;
    private static EleventhFallbackNetwork eleventhNetwork = null;
    private static TwelfthFallbackNetwork twelfthNetwork = null;
    private static ThirteenthFallbackNetwork thirteenthNetwork = null;
    private static FourteenthFallbackNetwork fourteenthNetwork = null;
    /**
     * Starts at 0, so the first advance scans from 1. Only getNextFallbackNetwork and
     * resetFallbackIndex write it.
     */
    private static int currentFallbackIndex = 0;
    /**
     * Evaluates to 9 whether or not leadBoltEnabled is set, since max(1, 9) and max(0, 9) are both
     * 9. Scans therefore run from the current position plus one up to 9 inclusive.
     */
    private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 9);

    static void noOp() {
    }

    /**
     * Calls onPause on each network that has been created, from the first slot to the fourteenth.
     * Empty slots are skipped, so calling this before any network exists does nothing.
     */
    static void dispatchPause(Activity activity) {
    	if (firstNetwork != null) { firstNetwork.onPause(activity); }
    	if (secondNetwork != null) { secondNetwork.onPause(activity); }
    	if (thirdNetwork != null) { thirdNetwork.onPause(activity); }
    	if (fourthNetwork != null) { fourthNetwork.onPause(activity); }
    	if (fifthNetwork != null) { fifthNetwork.onPause(activity); }
    	if (leadBoltNetwork != null) { leadBoltNetwork.onPause(activity); }
    	if (seventhNetwork != null) { seventhNetwork.onPause(activity); }
    	if (eighthNetwork != null) { eighthNetwork.onPause(activity); }
    	if (ninthNetwork != null) { ninthNetwork.onPause(activity); }
    	if (nullNetwork != null) { nullNetwork.onPause(activity); }
    	if (eleventhNetwork != null) { eleventhNetwork.onPause(activity); }
    	if (twelfthNetwork != null) { twelfthNetwork.onPause(activity); }
    	if (thirteenthNetwork != null) { thirteenthNetwork.onPause(activity); }
    	if (fourteenthNetwork != null) { fourteenthNetwork.onPause(activity); }
    }

    /**
     * Same walk as dispatchPause, with onResume and in the same slot order.
     */
    static void dispatchResume(Activity activity) {
    	if (firstNetwork != null) { firstNetwork.onResume(activity); }
    	if (secondNetwork != null) { secondNetwork.onResume(activity); }
    	if (thirdNetwork != null) { thirdNetwork.onResume(activity); }
    	if (fourthNetwork != null) { fourthNetwork.onResume(activity); }
    	if (fifthNetwork != null) { fifthNetwork.onResume(activity); }
    	if (leadBoltNetwork != null) { leadBoltNetwork.onResume(activity); }
    	if (seventhNetwork != null) { seventhNetwork.onResume(activity); }
    	if (eighthNetwork != null) { eighthNetwork.onResume(activity); }
    	if (ninthNetwork != null) { ninthNetwork.onResume(activity); }
    	if (nullNetwork != null) { nullNetwork.onResume(activity); }
    	if (eleventhNetwork != null) { eleventhNetwork.onResume(activity); }
    	if (twelfthNetwork != null) { twelfthNetwork.onResume(activity); }
    	if (thirteenthNetwork != null) { thirteenthNetwork.onResume(activity); }
    	if (fourteenthNetwork != null) { fourteenthNetwork.onResume(activity); }
    }

    /**
     * Same walk with onDestroy. The slots are not cleared afterwards, so a later resume still
     * reaches the same network objects.
     */
    static void dispatchDestroy(Activity activity) {
    	if (firstNetwork != null) { firstNetwork.onDestroy(activity); }
    	if (secondNetwork != null) { secondNetwork.onDestroy(activity); }
    	if (thirdNetwork != null) { thirdNetwork.onDestroy(activity); }
    	if (fourthNetwork != null) { fourthNetwork.onDestroy(activity); }
    	if (fifthNetwork != null) { fifthNetwork.onDestroy(activity); }
    	if (leadBoltNetwork != null) { leadBoltNetwork.onDestroy(activity); }
    	if (seventhNetwork != null) { seventhNetwork.onDestroy(activity); }
    	if (eighthNetwork != null) { eighthNetwork.onDestroy(activity); }
    	if (ninthNetwork != null) { ninthNetwork.onDestroy(activity); }
    	if (nullNetwork != null) { nullNetwork.onDestroy(activity); }
    	if (eleventhNetwork != null) { eleventhNetwork.onDestroy(activity); }
    	if (twelfthNetwork != null) { twelfthNetwork.onDestroy(activity); }
    	if (thirteenthNetwork != null) { thirteenthNetwork.onDestroy(activity); }
    	if (fourteenthNetwork != null) { fourteenthNetwork.onDestroy(activity); }
    }

    @Override
    public final void resetFallbackIndex() {
        final String message="resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to " + 0;
        // Only the shared index changes; the network slots and any fallback flags already set on
        // them are kept.
        currentFallbackIndex = 0;

    }

    static void checkNetworksCanBeChecked() {
        if (firstNetwork != null) { FirstFallbackNetwork network = firstNetwork; }
        if (secondNetwork != null) { SecondFallbackNetwork network = secondNetwork; }
        if (thirdNetwork != null) { ThirdFallbackNetwork network = thirdNetwork; }
        if (fourthNetwork != null) { FourthFallbackNetwork network = fourthNetwork; }
        if (fifthNetwork != null) { FifthFallbackNetwork network = fifthNetwork; }
        if (leadBoltNetwork != null) { LeadBoltNetwork network = leadBoltNetwork; }
        if (seventhNetwork != null) { SeventhFallbackNetwork network = seventhNetwork; }
        if (eighthNetwork != null) { EighthFallbackNetwork network = eighthNetwork; }
        if (ninthNetwork != null) { NinthFallbackNetwork network = ninthNetwork; }
        if (nullNetwork != null) { NullAdNetwork network = nullNetwork; }
        if (eleventhNetwork != null) { EleventhFallbackNetwork network = eleventhNetwork; }
        if (twelfthNetwork != null) { TwelfthFallbackNetwork network = twelfthNetwork; }
        if (thirteenthNetwork != null) { ThirteenthFallbackNetwork network = thirteenthNetwork; }
        if (fourteenthNetwork != null) { FourteenthFallbackNetwork network = fourteenthNetwork; }
    }

    static void checkNetworksCanBeChecked2() {
        if (firstNetwork != null) { FirstFallbackNetwork network = firstNetwork; }
        if (secondNetwork != null) { SecondFallbackNetwork network = secondNetwork; }
        if (thirdNetwork != null) { ThirdFallbackNetwork network = thirdNetwork; }
        if (fourthNetwork != null) { FourthFallbackNetwork network = fourthNetwork; }
        if (fifthNetwork != null) { FifthFallbackNetwork network = fifthNetwork; }
        if (leadBoltNetwork != null) { LeadBoltNetwork network = leadBoltNetwork; }
        if (seventhNetwork != null) { SeventhFallbackNetwork network = seventhNetwork; }
        if (eighthNetwork != null) { EighthFallbackNetwork network = eighthNetwork; }
        if (ninthNetwork != null) { NinthFallbackNetwork network = ninthNetwork; }
        if (nullNetwork != null) { NullAdNetwork network = nullNetwork; }
        if (eleventhNetwork != null) { EleventhFallbackNetwork network = eleventhNetwork; }
        if (twelfthNetwork != null) { TwelfthFallbackNetwork network = twelfthNetwork; }
        if (thirteenthNetwork != null) { ThirteenthFallbackNetwork network = thirteenthNetwork; }
        if (fourteenthNetwork != null) { FourteenthFallbackNetwork network = fourteenthNetwork; }
    }

    @Override
    public final void showNextFallbackNetwork(Activity activity, View parent) {
        // A null parent returns before the index moves, so a call without a container does not use
        // up a position in the chain.
        if (parent == null) {
            return;
        }
        getNextFallbackNetwork(activity, parent);
    }

    private void getNextFallbackNetwork(Activity activity, View parent) {
        final String indexMessage="getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;

        AdNetwork adnetwork = null;
        final String startMessage="getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
        // The index is stored once, before the scan, so each call advances the shared position by
        // exactly one whatever the scan finds. From 0, the first call stores 1 and scans 1 through
        // 9.
        int index = currentFallbackIndex + 1;
        currentFallbackIndex = index;
        for (; index <= maxFallbackIndex; index++) {
            if(leadBoltEnabled && index == -1){
                // The LeadBolt slot is filled the first time it is chosen, and the same object is
                // reused afterwards.
                if (leadBoltNetwork == null) { leadBoltNetwork = new LeadBoltNetwork(); }
                adnetwork = leadBoltNetwork;
                final String checkString="chose LeadBolt, index: " + index;
                break;
            }
        }

        // The handler and the fallback flag are set before showAd runs, so they are already in
        // place while the network shows its ad.
        if (adnetwork != null) {
            adnetwork.fallbackHandler = this;
            adnetwork.isFallback = true;
        }

        if (adnetwork != null) {
            // The container is looked up by the network's priority. When no view is found nothing
            // is shown, and the index stays advanced.
            final View adView = AdLayoutHelper.getAdView(parent, (adnetwork.getPriority()));
            if (adView != null)
            {
                adnetwork.showAd(activity, adView);
            }
        }
    }
}
