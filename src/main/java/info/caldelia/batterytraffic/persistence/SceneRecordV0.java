/*
 * Captures a scene's time, its game progress and one record per particle, so the whole scene
 * serializes as a single object and a live Scene can be rebuilt from that snapshot. The PlayerInfo
 * is not part of this record; it is stored separately and passed in when the scene is recreated.
 */
package info.caldelia.batterytraffic.persistence;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.game.Particle;
import info.caldelia.batterytraffic.game.PlayerInfo;
import info.caldelia.batterytraffic.rendering.Scene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class SceneRecordV0 implements Serializable {

    private static final long serialVersionUID = 0;

    private final long time;
    private final GameProgressRecordV0 gameProgressRecord;
    private final ArrayList<ParticleRecordV0> particleRecords;

    public SceneRecordV0(Scene scene) {
        time = scene.getTime();
        gameProgressRecord = new GameProgressRecordV0(scene.getGameProgress());
        particleRecords = new ArrayList<>();
        Collection<Particle> particles = scene.getParticles();
        // Particle records keep the iteration order of the scene's particle collection.
        for (Particle particle : particles) {
            particleRecords.add(new ParticleRecordV0(particle));
        }
    }

    public Scene createScene(ActivityInterface activityInterface, PlayerInfo playerInfo) {
        // The scene must exist before the particles, because each particle is recreated with this
        // scene as its environment.
        Scene scene = new Scene(activityInterface, playerInfo, gameProgressRecord.createGameProgress(), time);
        ArrayList<Particle> particles = new ArrayList<>();
        for (ParticleRecordV0 particleRecord : particleRecords) {
            particles.add(particleRecord.createParticle(scene));
        }
        // All restored particles are added to the scene in one batch after every record has been
        // converted.
        scene.addParticles(particles);
        return scene;
    }
}
