// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A connected player. What the player is told is printed one line each; at zero health the player
 * dies at once and stays dead until respawned.
 */
public final class StandinPlayer extends StandinLivingEntity implements Player {
    private final String name;
    private final boolean op;
    private final StandinPlayerInventory inventory;
    private boolean online = true;
    private boolean dead;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20;
    private float walkSpeed = 0.2f;
    private boolean sprinting;
    private int level;
    private float exp;
    private Location compassTarget;
    private Scoreboard scoreboard;
    private StandinView openView;

    /**
     * The id follows from the name, as on a server in offline mode, so a returning player is the
     * same player.
     */
    public StandinPlayer(StandinServer server, String name, boolean op, Location location) {
        super(server, EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
        this.inventory = new StandinPlayerInventory(this);
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
        this.compassTarget = location.getWorld().getSpawnLocation();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Ops hold every permission, other players none.
     */
    @Override
    public boolean hasPermission(String permission) {
        // On a server, non-ops still hold permissions that default to true, and ops lack those
        // that default to false; here the op flag alone decides.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    @Override
    public void sendActionBar(Component message) {
        server.print("[actionbar " + name + "] " + StandinServer.plain(message));
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[title " + name + "] " + title + " | " + subtitle);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOffline() {
        online = false;
    }

    @Override
    public boolean isValid() {
        return online && !dead;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void damage(double amount) {
        if (dead) {
            return;
        }
        super.damage(amount);
        // Only damage can mark the player dead here. The inherited setHealth(0) leaves dead false,
        // while on a server it kills the player.
        if (getHealth() <= 0) {
            dead = true;
            clearPotionEffects();
            server.getPluginManager().callEvent(new PlayerDeathEvent(this));
        }
    }

    /**
     * Back on full health and food where the respawn event left the location.
     */
    void respawn(Location at) {
        dead = false;
        setHealth(getMaxHealth());
        foodLevel = 20;
        location = at.clone();
    }

    @Override
    public StandinPlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Opening a view first closes the one that is open, with its close event.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        String title = inventory instanceof StandinInventory standin ? standin.getTitle() : "Container";
        openView = new StandinView(this, inventory, title);
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            StandinView closing = openView;
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }

    public StandinView getOpenView() {
        return openView;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = Math.max(0, Math.min(20, value));
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    @Override
    public Location getCompassTarget() {
        return compassTarget.clone();
    }

    @Override
    public void setCompassTarget(Location location) {
        this.compassTarget = location.clone();
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is not between -1 and 1");
        }
        this.walkSpeed = value;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        if (exp < 0 || exp > 1) {
            throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        }
        this.exp = exp;
    }

    /**
     * Particles are the renderer's part.
     */
    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX,
                                  double offsetY, double offsetZ, double extra, T data) {
    }

    @Override
    public String describe() {
        return "PLAYER " + ChatColor.stripColor(name) + " at " + Console.formatLocation(location);
    }
}
