/*
 * Advances every particle once per frame and turns their outcomes into game effects: births,
 * reanimation, health loss on collision, lane-based score on field exit, and tutorial stage
 * changes. It also keeps an encounter count, the number of adjacent same-lane pairs heading toward
 * each other, and uses it to decide both when to force an early birth and which lane a newborn
 * should get. The count is recomputed only at the end of update, and only when something in that
 * frame changed lane adjacency. update expects calls with increasing times, since the difference
 * between currentTime and lastTime drives particle progress.
 */
package info.caldelia.batterytraffic.game;

import info.caldelia.batterytraffic.game.Particle.ParticleDirection;
import info.caldelia.batterytraffic.game.Particle.ParticleState;
import info.caldelia.batterytraffic.game.Particle.StateChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class ParticleUpdater
{
    /**
     * Exit scores by lane index, applied in updateLiveParticle: the center lane pays most, the
     * edge lanes 0 and 4 the least.
     */
    private static final int CENTER_LANE_EXIT_SCORE = 5;
    private static final int INTERMEDIATE_LANE_EXIT_SCORE = 3;
    private static final int EDGE_LANE_EXIT_SCORE = 1;

    /**
     * The middle of the five lanes the constructor requires; tutorial births always use it.
     */
    private static final int CENTER_LANE_INDEX = 2;

    /**
     * Record of one particle leaving the field, stamped with the currentTime of the update call in
     * which it left.
     */
    public static class FieldExit
    {
        public final ParticleDirection exitDirection;
        public final int exitLaneIndex;
        public final long exitTime;

        private FieldExit(ParticleDirection direction, int laneIndex, long time)
        {
            exitDirection = direction;
            exitLaneIndex = laneIndex;
            exitTime = time;
        }
    }

    private static class ParticleUpdateResult
    {
        final StateChange stateChange;
        final FieldExit fieldExit;

        ParticleUpdateResult(StateChange stateChange, FieldExit fieldExit)
        {
            this.stateChange = stateChange;
            this.fieldExit = fieldExit;
        }

        /**
         * These changes alter which particles are neighbours on a lane, so they mark the encounter
         * count for recomputation; births set the same mark separately in update.
         */
        boolean isEncounterCountInvalidated()
        {
            return (stateChange == StateChange.LANE_CHANGE ||
                    stateChange == StateChange.GHOST_CROSSING ||
                    stateChange == StateChange.DEATH_BY_COLLISION);
        }
    }

    /**
     * When healthDepleted is true, every other flag is false and fieldExits is null.
     */
    public static class UpdateResult
    {
        public final boolean healthDepleted;
        public final boolean collisionOccurred;
        public final boolean tutorialPauseTriggered;
        public final boolean tutorialCompleted;
        public final List<FieldExit> fieldExits;

        UpdateResult(boolean healthDepleted, boolean collisionOccurred, boolean tutorialPauseTriggered,
                     boolean tutorialCompleted, List<FieldExit> fieldExits)
        {
            this.healthDepleted = healthDepleted;
            this.collisionOccurred = collisionOccurred;
            this.tutorialPauseTriggered = tutorialPauseTriggered;
            this.tutorialCompleted = tutorialCompleted;
            this.fieldExits = fieldExits;
        }
    }

    private final List<Particle> particles;
    private final Random rand;
    private final Field field;
    private final GameProgress gameProgress;
    private final GameplayParameters gp;

    /**
     * Read by update to decide on early births and by pickLaneForNewParticle to rank lanes;
     * written only by updateEncounterCount.
     */
    private int encounterCount = 0; // number of adjacent particle pairs on a lane heading towards each other

    /**
     * The lane-to-score mapping and CENTER_LANE_INDEX assume exactly five lanes. For live
     * particles, notifySurfaceCreation ends any drag and recomputes x and y from the field, so
     * positions match the field before the first encounter count. The list is held by reference,
     * not copied.
     */
    public ParticleUpdater(List<Particle> particles, Field field, GameProgress gameProgress)
    {
        if (field.getLaneCount() != 5)
            throw new AssertionError("ParticleUpdater: Unrecognized lane count");

        this.particles = particles;
        this.field = field;
        this.gameProgress = gameProgress;

        gp = new GameplayParameters(gameProgress);

        rand = new Random();

        for (Particle particle : particles)
            particle.notifySurfaceCreation();

        updateEncounterCount();
    }

    public UpdateResult update(long currentTime, long lastTime)
    {
        // At most one tutorial pause is cleared per call, pause 1 taking priority.
        if (gameProgress.isInTutorialPause1())
            gameProgress.clearTutorialPause1();
        else if (gameProgress.isInTutorialPause2())
            gameProgress.clearTutorialPause2();

        boolean earlyBirthRequired = false;

        // Outside the tutorial, too few encounters plus a random draw under
        // getEarlyBirthProbability lets one waiting particle be born before its birth time. The
        // flag is reset after the first successful birth, so at most one early birth happens per
        // call.
        if (!gameProgress.isTutorialOngoing() &&
            encounterCount < gp.getMinAllowableEncounterCount() && rand.nextFloat() < gp.getEarlyBirthProbability())
        {
            earlyBirthRequired = true;
        }
        else if (gameProgress.isTutorialOngoing())
            earlyBirthRequired = false;

        boolean encounterCountInvalidated = false;
        boolean collisionTookPlace = false;
        boolean tutorialPauseCancelled = false;
        boolean tutorialPauseRequired = false;
        boolean tutorialCompleted = false;

        List<FieldExit> fieldExits = new ArrayList<FieldExit>();

        for (Particle particle : particles)
        {
            switch (particle.getState())
            {
                case AWAITING_BIRTH:

                    // During the tutorial, particles are born only on the center lane and only
                    // before time 500. A direction must have no live particle, so after one birth
                    // the count becomes 1 and other waiting particles of that direction stay
                    // unborn.
                    if (gameProgress.isTutorialOngoing())
                    {
                        if (currentTime < 500 && getLiveParticleCount(particle.getDirection()) == 0)
                        {
                            particle.beBorn(currentTime, CENTER_LANE_INDEX);
                            encounterCountInvalidated = true;
                        }
                    }
                    else if (earlyBirthRequired || particle.isTimeAfterBirth(currentTime))
                    {
                        // -1 means no lane fits right now, so the birth is pushed later instead.
                        final int birthLaneIndex = pickLaneForNewParticle(particle.getDirection());

                        if (birthLaneIndex > -1)
                        {
                            particle.beBorn(currentTime, birthLaneIndex);
                            earlyBirthRequired = false;
                            encounterCountInvalidated = true;
                        }
                        else
                            particle.postponeBirth();
                    }
                    break;

                case DEAD:

                    // The new birth time falls in [currentTime, currentTime +
                    // getMaxReanimationTime()). A collision partner later in the list is already
                    // DEAD when reached, so it is scheduled in the same call.
                    particle.setForReanimation(currentTime + rand.nextInt(gp.getMaxReanimationTime()));
                    break;

                case LIVE:

                    final ParticleUpdateResult result = updateLiveParticle(particle, currentTime, lastTime);

                    if (result.isEncounterCountInvalidated())
                        encounterCountInvalidated = true;

                    if (result.stateChange == StateChange.DEATH_BY_COLLISION)
                        collisionTookPlace = true;

                    if (result.fieldExit != null)
                        fieldExits.add(result.fieldExit);

                    // Changing lane before pause 1, or colliding before pause 2, cancels the
                    // tutorial.
                    if (gameProgress.isTutorialOngoing())
                    {
                        if (gameProgress.isBeforeTutorialPause1() &&
                            result.stateChange == StateChange.LANE_CHANGE)
                        {
                            tutorialPauseCancelled = true;
                        }
                        if (gameProgress.isBeforeTutorialPause2() &&
                            result.stateChange == StateChange.DEATH_BY_COLLISION)
                        {
                            tutorialPauseCancelled = true;
                        }
                    }

                    break;
            }

            // Once health reaches zero, the remaining particles are not updated in this call.
            if (gameProgress.getHealth() <= 0) break;
        }

        // At most one tutorial transition happens per call. Completion waits until currentTime
        // exceeds 1 / speed, the time a particle needs to cross its whole track, since progress
        // grows by speed per time unit; for example, speed 0.0005 gives 2000.
        if (tutorialPauseCancelled)
            gameProgress.cancelTutorial();
        else if (gameProgress.isTutorialOngoing() && currentTime > 1.0f / gp.getSpeed())
        {
            gameProgress.completeTutorial();
            tutorialCompleted = true;
        }
        else if (gameProgress.isBeforeTutorialPause1() && currentTime > gp.getTutorialPause1Time())
        {
            gameProgress.setTutorialPause1Triggered();
            tutorialPauseRequired = true;
        }
        else if (gameProgress.isAfterTutorialPause1() && gameProgress.isBeforeTutorialPause2() &&
                 currentTime > gp.getTutorialPause2Time())
        {
            gameProgress.setTutorialPause2Triggered();
            tutorialPauseRequired = true;
        }

        UpdateResult result;

        // A depleted-health result drops collisions, pauses and exits, and skips recomputing the
        // encounter count.
        if (gameProgress.getHealth() <= 0)
        {
            collisionTookPlace = false;
            tutorialPauseRequired = false;
            tutorialCompleted = false;
            fieldExits = null;

            result = new UpdateResult(true, collisionTookPlace, tutorialPauseRequired, tutorialCompleted, fieldExits);
        }
        else
        {
            if (encounterCountInvalidated)
                updateEncounterCount();

            result = new UpdateResult(false, collisionTookPlace, tutorialPauseRequired, tutorialCompleted, fieldExits);
        }

        return result;
    }

    /**
     * A collision costs one health. An exit scores by the lane the particle reports: lanes 0 and 4
     * give 1, lanes 1 and 3 give 3, and lane 2 gives 5.
     */
    private ParticleUpdateResult updateLiveParticle(Particle particle, long currentTime, long lastTime)
    {
        FieldExit fieldExit = null;

        final Particle.UpdateResult result = particle.update(currentTime, lastTime);

        if (result.stateChange ==  StateChange.DEATH_BY_COLLISION)
            gameProgress.decrementHealth();
        else if (result.stateChange ==  StateChange.FIELD_EXIT)
        {
            fieldExit = new FieldExit(particle.getDirection(), result.laneIndex, currentTime);

            switch (result.laneIndex)
            {
                case 0: case 4:
                    gameProgress.incrementScore(EDGE_LANE_EXIT_SCORE);
                    break;
                case 1: case 3:
                    gameProgress.incrementScore(INTERMEDIATE_LANE_EXIT_SCORE);
                    break;
                case 2:
                    gameProgress.incrementScore(CENTER_LANE_EXIT_SCORE);
                    break;
            }
        }

        return new ParticleUpdateResult(result.stateChange, fieldExit);
    }

    /**
     * Particle.intersects counts only live pairs, so waiting or dead entries never block.
     * Particles call this to reject a drag move or a lane change that would overlap another
     * particle.
     */
    boolean intersects(Particle particle)
    {
        for (Particle intersectionCandidate : particles)
            if (intersectionCandidate != particle && intersectionCandidate.intersects(particle))
                return true;

        return false;
    }

    /**
     * Returns the first particle in list order that overlaps this one while moving the opposite
     * way; same-direction overlaps are ignored here.
     */
    Particle getCollidingParticle(Particle particle)
    {
        for (Particle collisionCandidate : particles)
            if (collisionCandidate != particle &&
                collisionCandidate.collidesWith(particle))
            {
                return collisionCandidate;
            }

        return null;
    }

    /**
     * Returns -1 while a same-direction newborn is still near the birth point, or when no lane is
     * eligible. A lane is eligible when it has no live particle, or its nearest particle to the
     * birth edge is outside the minimum birth margins. An eligible lane causes an encounter when
     * that particle's front margin of getDesirableEncounterDistanceMax particle lengths reaches
     * the birth point. A lane is preferable when it causes an encounter while the count is below
     * the desirable count, or avoids one once the count meets it. The lane is drawn at random from
     * the preferable lanes, or from the eligible ones if none is preferable.
     */
    private int pickLaneForNewParticle(ParticleDirection direction)
    {
        int chosenLaneIndex;

        if (newbornParticleExists(direction))
            chosenLaneIndex = -1;
        else
        {
            final int laneCount = field.getLaneCount();

            int eligibleLaneCount = 0;
            final int[] eligibleLanes = new int[laneCount];

            int preferableLaneCount = 0;
            final int[] preferableLanes = new int[laneCount];

            Particle nearestParticle = null;
            boolean isLaneEligible = false; // overlap prevention eligibility
            boolean isLanePreferable = false; // further differentiation between eligible lanes

            for (int laneIndex = 0; laneIndex < laneCount; ++laneIndex)
            {
                // The birth point sits one RADIUS outside the field edge the particle enters from,
                // at the lane center.
                final Position birthPosition = new Position(Particle.getBirthX(direction, field),
                                                            field.getLaneCenterY(laneIndex));

                boolean causesEncounter = false;

                nearestParticle = getNearestParticleToEdge(direction, laneIndex);

                if (nearestParticle == null)
                {
                    isLaneEligible = true;
                    causesEncounter = false; // for completeness
                }
                else if (nearestParticle.isClose(birthPosition, gp.getBirthMinDistanceFront(), gp.getBirthMinDistanceBack()))
                    isLaneEligible = false;
                else if (nearestParticle.isClose(birthPosition, gp.getDesirableEncounterDistanceMax(), 0))
                {
                    isLaneEligible = true;
                    causesEncounter = true;
                }
                else
                {
                    isLaneEligible = true;
                    causesEncounter = false;
                }

                // Preferable lanes are always a subset of eligible ones. For example, with a
                // desirable count of 2 and a current count of 1, only lanes facing a near oncoming
                // particle are preferred.
                if (isLaneEligible && ((encounterCount < gp.getDesirableEncounterCount() && causesEncounter) ||
                                       (encounterCount >= gp.getDesirableEncounterCount() && !causesEncounter)))
                    isLanePreferable = true;
                else
                    isLanePreferable = false;

                if (isLaneEligible)
                    eligibleLanes[eligibleLaneCount++] = laneIndex;

                if (isLanePreferable)
                    preferableLanes[preferableLaneCount++] = laneIndex;
            }

            if (eligibleLaneCount == 0)
                chosenLaneIndex = -1;
            else if (preferableLaneCount == 0)
                chosenLaneIndex = eligibleLanes[rand.nextInt(eligibleLaneCount)];
            else // preferableLaneCount > 0
                chosenLaneIndex = preferableLanes[rand.nextInt(preferableLaneCount)];
        }

        return chosenLaneIndex;
    }

    /**
     * The x value is negated for TO_LEFT, so the smallest scaled value picks the live particle
     * closest to the left edge for TO_RIGHT and to the right edge for TO_LEFT. Particles of either
     * direction count. Returns null for an empty lane.
     */
    private Particle getNearestParticleToEdge(ParticleDirection direction, int laneIndex)
    {
        float xFactor;

        if (direction == ParticleDirection.TO_RIGHT)
            xFactor = 1.0f;
        else
            xFactor = -1.0f;

        Particle nearestParticle = null;
        float nearestParticleX = Float.MAX_VALUE;

        for (Particle particle : particles)
        {
            if (particle.getState() == ParticleState.LIVE)
            {
                final int particleLaneIndex = particle.getLaneIndex();
                final float particleX = particle.getX() * xFactor;

                if (particleLaneIndex == laneIndex && particleX < nearestParticleX)
                {
                    nearestParticle = particle;
                    nearestParticleX = particleX;
                }
            }
        }

        return nearestParticle;
    }

    /**
     * True while any live same-direction particle is within getMinXDistanceBetweenNewbornParticles
     * particle lengths of the birth x. For example, 1.5 gives 1.5 × 0.2 = 0.3 field units. This
     * holds back births on every lane, spacing births of one direction along x.
     */
    private boolean newbornParticleExists(ParticleDirection direction)
    {
        final float birthX = Particle.getBirthX(direction, field);
        final float minXDistance = gp.getMinXDistanceBetweenNewbornParticles() * 2 * Particle.RADIUS;

        for (Particle particle : particles)
        {
            if (particle.getState() == ParticleState.LIVE && particle.getDirection() == direction &&
                (direction == ParticleDirection.TO_RIGHT && particle.getX() < birthX + minXDistance ||
                 direction == ParticleDirection.TO_LEFT && particle.getX() > birthX -  minXDistance))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Live particles are sorted by x per lane. A pair counts when a TO_RIGHT particle is directly
     * followed by a TO_LEFT one, since they approach each other. For example, the lane order R, L,
     * R, L gives 2, and L, R gives 0. Paired particles are linked to each other and all others are
     * unlinked. Each live particle's lane index must be below the lane count, or laneMaps.get
     * throws.
     */
    private void updateEncounterCount()
    {
        // Live particles of each lane, ordered by x
        final List<TreeMap<Float, Particle>> laneMaps = new ArrayList<TreeMap<Float, Particle>>(field.getLaneCount());

        for (int lane = 0; lane < field.getLaneCount(); ++lane)
            laneMaps.add(new TreeMap<Float, Particle>());

        for (Particle p : particles)
        {
            if (p.getState() == ParticleState.LIVE)
                laneMaps.get(p.getLaneIndex()).put(p.getX(), p);
        }

        int result = 0;

        for (SortedMap<Float, Particle> laneParticles : laneMaps)
        {
            Particle prevParticle = null;
            // Starting with TO_LEFT means the first particle of a lane never pairs, so
            // prevParticle is never null when it is used.
            ParticleDirection prevParticleDirection = ParticleDirection.TO_LEFT;

            for (Particle p : laneParticles.values())
            {
                final ParticleDirection currentParticleDirection = p.getDirection();

                if ((prevParticleDirection == ParticleDirection.TO_RIGHT &&
                     currentParticleDirection == ParticleDirection.TO_LEFT))
                {
                    ++result;

                    prevParticle.setEncounteringParticle(p);
                    p.setEncounteringParticle(prevParticle);
                }
                else
                    p.setEncounteringParticle(null);

                prevParticle = p;
                prevParticleDirection = currentParticleDirection;
            }
        }

        encounterCount = result;
    }

    /**
     * Used only by tutorial births to allow one live particle per direction.
     */
    private int getLiveParticleCount(ParticleDirection direction)
    {
        int result = 0;

        for (Particle p : particles)
        {
            if (p.getState() == ParticleState.LIVE && p.getDirection() == direction)
                ++result;
        }

        return result;
    }

    /**
     * The same instance built from gameProgress in the constructor.
     */
    public GameplayParameters getGameplayParameters()
    {
        return gp;
    }
}
