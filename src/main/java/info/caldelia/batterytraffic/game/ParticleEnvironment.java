/*
 * Supplies each particle with the field, gameplay parameters and shared updater.
 */
package info.caldelia.batterytraffic.game;

public interface ParticleEnvironment
{
    Field getField();
    GameplayParameters getParameters();
    ParticleUpdater getUpdater();
}
