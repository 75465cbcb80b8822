package info.caldelia.batterytraffic.game;

// Notes on the ghost state:
//
// A particle is a ghost immediately after being born. It stops being so when it moves more than GHOST_DISTANCE
// along the field after birth in an unobstructed way - there are no other particles near it. Some ghost-specific
// game behavior occurs only between the moment a ghost starts overlapping another particle (of *any* type, ghost
// or non-ghost) and the moment their paths cross, that is, the ghost switches from being behind the other particle
// on the field to ahead of it, or vice versa.

public class Particle
{
    // Half of a particle's size; a particle length is 2*RADIUS, which is also the minimum distance between the
    // centers of two non-intersecting particles.
    public static final float RADIUS = 0.1f;

    /**
     * A postponement delays the birth by the time a particle takes to travel this fraction of its
     * track at the gameplay speed, cut to whole milliseconds before it is added so that a large
     * birth time keeps its precision.
     */
    private static final float DELAY_RATIO = 0.12f;
    /**
     * A drag that ends more than this fraction of a lane width off the lane center moves the
     * particle one lane toward that side. With a lane width of 1.0 the threshold is 0.001.
     */
    private static final float DRAG_LANE_CHANGE_CROSSOVER_RATIO = 0.001f; // relative to lane width
    /**
     * Distance from the birth x, one particle length, that a ghost must pass while overlapping
     * nothing to stop being a ghost.
     */
    private static final float GHOST_DISTANCE = 0.2f;

    /**
     * Outcome of one update; a call reports at most one.
     */
    enum StateChange { NONE, LANE_CHANGE, GHOST_CROSSING, DEATH_BY_COLLISION, FIELD_EXIT };

    /**
     * laneIndex is the lane after the update, or -1 when the particle was not live.
     */
    static class UpdateResult
    {
        final StateChange stateChange;
        final int laneIndex;

        public UpdateResult(StateChange stateChange, int laneIndex)
        {
            this.stateChange = stateChange;
            this.laneIndex = laneIndex;
        }
    };

    public enum ParticleState { AWAITING_BIRTH, LIVE, DEAD };
    public enum ParticleDirection { TO_RIGHT, TO_LEFT };

    private enum TouchState { FREE, DRAGGING };

    private final ParticleEnvironment pEnv;

    private float x, y; // track coordinate, centered particle
    private long birthTime;
    private int laneIndex;
    private float progress; // 0.0f at the moment of birth to 1.0f on the moment the particle crosses the end of the track
    private ParticleState state;
    private final ParticleDirection direction;

    private TouchState touchState = TouchState.FREE;
    private Drag drag = null;
    private float dragYOffset = 0.0f; // separation between touch point and center of particle along y axis when drag begins

    private Particle encounteringParticle; // another particle on the same lane which will coincide on its path with this particle
    private boolean isGhost = false; // see above
    private float ghostCrossingDirection = 0.0f;

    public Particle(ParticleEnvironment pEnv, long birthTime, int initialLaneIndex, float progress,
                    ParticleState state, ParticleDirection direction, boolean isGhost)
    {
        this.pEnv = pEnv;

        x = 0.0f;
        y = 0.0f;

        this.birthTime = birthTime;

        laneIndex = initialLaneIndex;
        this.progress = progress;
        this.state = state;
        this.direction = direction;

        this.isGhost = isGhost;
    }

    /**
     * +1 moving right, -1 moving left; turns track progress into x.
     */
    private float getDirectionFactor()
    {
        final float f;

        switch (direction)
        {
            case TO_LEFT:
                f = -1.0f;
                break;
            case TO_RIGHT:
                f = 1.0f;
                break;
            default:
                throw new IllegalArgumentException("Unknown particle direction");
        }

        return f;
    }

    /**
     * Re-derives x and y from progress and lane for the current field geometry. A drag is ended
     * first, which may move the particle one lane. A lane index outside the field becomes an
     * AssertionError.
     */
    void notifySurfaceCreation()
    {
        if (state == ParticleState.LIVE)
        {
            endDrag();

            calculateX();

            try
            {
                calculateY();
            }
            catch (IndexOutOfBoundsException e)
            {
                throw new AssertionError("Invalid lane index after surface creation");
            }
        }
    }

    /**
     * Restarts the particle at progress 0 in the given lane, as a ghost. The drag is cancelled
     * rather than ended, so no lane change happens. The encounter link stays null until the
     * updater recounts.
     */
    void beBorn(long birthStartTime, int laneIndex)
    {
        birthTime = birthStartTime;
        this.laneIndex = laneIndex;

        cancelDrag();

        progress = 0.0f;

        calculateX();
        try
        {
            calculateY();
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new AssertionError("Invalid lane index at particle birth");
        }

        state = ParticleState.LIVE;

        isGhost = true;
        ghostCrossingDirection = 0.0f;

        encounteringParticle = null;
    }

    void postponeBirth()
    {
        if (state == ParticleState.AWAITING_BIRTH)
            birthTime += (long) (DELAY_RATIO / pEnv.getParameters().getSpeed());
    }

    /**
     * The field exit is checked right after moving, so a leaving particle never collides.
     * Collisions are resolved before the drag, so a particle that dies is never moved by touch.
     */
    UpdateResult update(long currentTime, long lastTime)
    {
        if (state != ParticleState.LIVE)
            return new UpdateResult(StateChange.NONE, -1);

        updateX(currentTime, lastTime);

        if (progress >= 1.0f)
        {
            state = ParticleState.DEAD;
            return new UpdateResult(StateChange.FIELD_EXIT, laneIndex);
        }

        final Particle collidingParticle = pEnv.getUpdater().getCollidingParticle(this);
        StateChange stateChange = StateChange.NONE;

        if (collidingParticle != null)
        {
            // Two non-ghosts meeting head-on both die; if either is a ghost they pass through each
            // other.
            if (!isGhost && !collidingParticle.isGhost())
            {
                state = ParticleState.DEAD;
                collidingParticle.state = ParticleState.DEAD;
                return new UpdateResult(StateChange.DEATH_BY_COLLISION, laneIndex);
            }
            else
            {
                // +1 while the other particle is to the right. Only a change from +1 to 0 or -1
                // counts. So of an overlapping pair, only the particle that had the other on its
                // right reports the crossing. The initial 0 means the first overlapping frame
                // never reports.
                final float newGhostCrossingDirection = Math.signum(collidingParticle.getX() - x);

                if (newGhostCrossingDirection <= 0.0f && ghostCrossingDirection  > 0.0f)
                    stateChange = StateChange.GHOST_CROSSING;

                ghostCrossingDirection = newGhostCrossingDirection;
            }

        }
        else if (isGhost)
        {
            // A ghost stops being one only in a frame with no head-on overlap.
            if (Math.abs(x - getBirthX()) > GHOST_DISTANCE)
            {
                isGhost = false;
                ghostCrossingDirection = 0.0f;
            }
        }

        if (drag != null)
        {
            // The drag ends once the touch is more than one particle length ahead or behind, or
            // outside the particle's vertical extent.
            if (!isClose(drag.lastTouchPosition, 1.0f, 1.0f))
            {
                if (endDrag())
                    stateChange = StateChange.LANE_CHANGE;
            }
            else
            {
                final float oldY = y; // for possible dragged particle intersection check

                // y keeps the grip offset. It is clamped between the neighbouring lane centers, so
                // one drag moves at most one lane. It is reverted if the new y would overlap a
                // live particle.
                y = drag.lastTouchPosition.y - dragYOffset;
                final float minY = pEnv.getField().getLaneCenterY(Math.max(laneIndex - 1, 0));
                final float maxY = pEnv.getField().getLaneCenterY(Math.min(laneIndex + 1, pEnv.getField().getLaneCount() - 1));

                if (y < minY) y = minY;
                if (y > maxY) y = maxY;

                if (pEnv.getUpdater().intersects(this))
                    y = oldY;

                // Here and above, a lane change replaces a ghost crossing found earlier in this
                // frame.
                if (drag.lifted && endDrag())
                    stateChange = StateChange.LANE_CHANGE;
            }
        }

        return new UpdateResult(stateChange, laneIndex);
    }

    void setForReanimation(long reanimationTime)
    {
        if (state == ParticleState.DEAD)
        {
            birthTime = reanimationTime;
            state = ParticleState.AWAITING_BIRTH;
        }
    }

    boolean isTimeAfterBirth(long time)
    {
        return (time >= birthTime);
    }

    private void updateX(long currentTime, long oldTime)
    {
        // progress grows by elapsed time times speed; 16 time units at speed 0.0002 add 0.0032.
        progress += (currentTime - oldTime) * pEnv.getParameters().getSpeed();

        calculateX();
    }

    private void calculateX()
    {
        // x runs from one RADIUS outside the entry edge to one RADIUS outside the exit edge. With
        // edges at 0 and 1 the track is 1.2 long, and a right-moving particle at progress 0.5 is
        // at -0.1 + 0.6 = 0.5.
        x = getBirthX() + progress * getParticleTrackLength() * getDirectionFactor();
    }

    static float getBirthX(ParticleDirection direction, Field field)
    {
        return (direction == ParticleDirection.TO_RIGHT ?
                    field.getLeftX() - RADIUS :
                    field.getRightX() + RADIUS);
    }

    private float getBirthX()
    {
        return getBirthX(direction, pEnv.getField());
    }

    private float getParticleTrackLength()
    {
        return pEnv.getField().getRightX() - pEnv.getField().getLeftX() + 2 * RADIUS;
    }

    private void calculateY()
    {
        y = pEnv.getField().getLaneCenterY(laneIndex);
    }

    public boolean isInside(Position touchPosition)
    {
        return (state == ParticleState.LIVE &&
                touchPosition.x > x - RADIUS &&
                touchPosition.x < x + RADIUS &&
                touchPosition.y > y - RADIUS &&
                touchPosition.y < y + RADIUS);
    }

    /**
     * Front and back map to right or left by direction. With both ratios 1 the box reaches 3 *
     * RADIUS = 0.3 each way, and one RADIUS vertically. Non-live particles are never close.
     */
    boolean isClose(Position position, float frontMarginRatio, float backMarginRatio)
    {
        if (state != ParticleState.LIVE)
            return false;

        final float leftMarginRatio, rightMarginRatio;

        if (direction == ParticleDirection.TO_RIGHT)
        {
            leftMarginRatio = backMarginRatio;
            rightMarginRatio = frontMarginRatio;
        }
        else
        {
            leftMarginRatio = frontMarginRatio;
            rightMarginRatio = backMarginRatio;
        }

        // margins are measured in particle lengths
        return (position.x > x - (leftMarginRatio * 2 + 1) * RADIUS &&
                position.x < x + (rightMarginRatio * 2 + 1) * RADIUS &&
                position.y > y - RADIUS &&
                position.y < y + RADIUS);

    }

    /**
     * Centers exactly one particle length apart do not intersect.
     */
    boolean intersects(Particle particle)
    {
        if (particle == null || particle == this ||
            state != ParticleState.LIVE || particle.state != ParticleState.LIVE)
            return false;

        final float dx = x - particle.x;
        final float dy = y - particle.y;

        // Two live particles intersect when their centers are closer than a particle length.
        final float MIN_DISTANCE = 2 * RADIUS;

        return Math.sqrt(dx * dx + dy * dy) < MIN_DISTANCE;
    }

    boolean collidesWith(Particle particle)
    {
        // Only opposite-direction particles collide; same-direction overlaps are ignored.
        return intersects(particle) && particle.direction != direction;
    }

    public void startDrag(Drag drag)
    {
        // Ignored while a drag is active. The offset keeps the particle from jumping to the touch
        // point.
        if (touchState != TouchState.FREE)
            return;

        touchState = TouchState.DRAGGING;
        this.drag = drag;
        dragYOffset = drag.lastTouchPosition.y - y;
    }

    // Returns true if the end of drag forces change in particle lane
    public boolean endDrag()
    {
        // Moves at most one lane toward the side y was dragged to and snaps to that lane's center.
        // It stays in the old lane if the new spot overlaps a live particle. The drag is always
        // released.
        boolean laneChanged = false;

        if (touchState == TouchState.DRAGGING)
        {
            final int oldLaneIndex = laneIndex;

            if (y < pEnv.getField().getLaneCenterY(laneIndex) - pEnv.getField().getLaneWidth() * DRAG_LANE_CHANGE_CROSSOVER_RATIO)
                --laneIndex;
            else if (y > pEnv.getField().getLaneCenterY(laneIndex) + pEnv.getField().getLaneWidth() * DRAG_LANE_CHANGE_CROSSOVER_RATIO)
                ++laneIndex;

            calculateY();

            if (pEnv.getUpdater().intersects(this))
            {
                laneIndex = oldLaneIndex;
                calculateY();
            }

            cancelDrag();

            if (laneIndex != oldLaneIndex)
                laneChanged = true;
        }

        return laneChanged;
    }

    /**
     * Releases the drag without any lane change and marks the Drag invalid.
     */
    private void cancelDrag()
    {
        touchState = TouchState.FREE;

        if (drag != null)
        {
            drag.valid = false;
            drag = null;
        }

        dragYOffset = 0.0f;
    }

    public boolean isCollisionNear()
    {
        // The warning distance is given in particle lengths, so 3 gives 0.6. Only the x gap to the
        // particle linked by the last encounter recount counts.
        final float collisionWarningDistance = pEnv.getParameters().getCollisionWarningDistance() * 2 * RADIUS;
        return (state == ParticleState.LIVE &&
                encounteringParticle != null &&
                Math.abs(x - encounteringParticle.x) < collisionWarningDistance);
    }

    void setEncounteringParticle(Particle particle)
    {
        this.encounteringParticle = particle;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public long getBirthTime() { return birthTime; }
    public int getLaneIndex() { return laneIndex; }
    public float getProgress() { return progress; }
    public ParticleState getState() { return state; }
    public ParticleDirection getDirection() { return direction; }
    public boolean isBeingDragged() { return (drag != null); }
    public boolean isGhost() { return isGhost; }
}
