/*
 * Snapshots a particle's birth time, lane index, progress, state, direction and ghost flag so they
 * can be serialized, and later rebuilds a Particle from them.
 */
package info.caldelia.batterytraffic.persistence;

import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.game.ParticleEnvironment;

import java.io.Serializable;

class ParticleRecordV0 implements Serializable {

    private static final long serialVersionUID = 0;

    private final long birthTime;
    private final int laneIndex;
    private final float progress;
    private final Particle.ParticleState state;
    private final Particle.ParticleDirection direction;
    private final boolean isGhost;

    public ParticleRecordV0(Particle particle) {
        birthTime = particle.getBirthTime();
        laneIndex = particle.getLaneIndex();
        progress = particle.getProgress();
        state = particle.getState();
        direction = particle.getDirection();
        isGhost = particle.isGhost();
    }

    /**
     * The environment is not stored in the record, so the caller supplies the one the restored
     * particle should belong to; SceneRecordV0 passes the newly built Scene.
     */
    Particle createParticle(ParticleEnvironment particleEnvironment) {
        return new Particle(particleEnvironment,
                birthTime,
                laneIndex,
                progress,
                state,
                direction,
                isGhost);
    }
}
