/*
 * A minecart carrying a seven-slot golden hopper container that pulls in items while moving. Each
 * tick resets a per-tick flag, runs the parent tick (during which track movement can call
 * makeStepAlongTrack), then tries once more; the flag lets only one pull succeed per tick. A pull
 * first goes through GoldenHopperBlockEntity.suckInItems with this cart acting as the Hopper, then
 * falls back to loose item entities beside the cart. A powered activator rail switches pulling
 * off, and that state is saved under "Enabled".
 */
package obsania.faster_hopper.entity.golden_hopper_minecart;

import obsania.faster_hopper.block.ModBlocks;
import obsania.faster_hopper.block.golden_hopper.GoldenHopperBlockEntity;
import obsania.faster_hopper.item.ModItems;
import obsania.faster_hopper.screen.GoldenHopperMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecartContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.NonNull;

public class MinecartGoldenHopper extends AbstractMinecartContainer implements Hopper {

    /**
     * Starts true, and also defaults to true when loaded data has no "Enabled" key.
     */
    private boolean enabled = true;
    /**
     * Needed because tryConsumeItems runs after every track step as well as after the parent tick.
     */
    private boolean consumedItemThisFrame = false;

    public MinecartGoldenHopper(EntityType<? extends MinecartGoldenHopper> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public @NonNull BlockState getDefaultDisplayBlockState() {
        return ModBlocks.GOLDEN_HOPPER.defaultBlockState();
    }

    @Override
    public int getDefaultDisplayOffset() {
        return 1;
    }

    @Override
    public int getContainerSize() {
        return 7;
    }

    @Override
    public void activateMinecart(@NonNull ServerLevel level, int x, int y, int z, boolean newState) {
        // Inverts the rail signal: powered (newState true) disables pulling, unpowered re-enables
        // it.
        var enabled = !newState;
        if (enabled != this.isEnabled()) {
            this.setEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public double getLevelX() {
        return this.getX();
    }

    @Override
    public double getLevelY() {
        // Half a block above the cart's base is the point the shared hopper code works from.
        return this.getY() + 0.5;
    }

    @Override
    public double getLevelZ() {
        return this.getZ();
    }

    @Override
    public boolean isGridAligned() {
        // A cart sits at fractional coordinates, so it does not report itself as aligned to the
        // block grid.
        return false;
    }

    @Override
    public void tick() {
        // Cleared before movement so the first successful pull this tick, from a track step or the
        // call below, is the only one.
        this.consumedItemThisFrame = false;
        super.tick();
        tryConsumeItems();
    }

    @Override
    protected double makeStepAlongTrack(@NonNull BlockPos pos, @NonNull RailShape shape, double remainingMovement) {
        var result = super.makeStepAlongTrack(pos, shape, remainingMovement);
        tryConsumeItems();
        return result;
    }

    private void tryConsumeItems() {
        // Server side only, only while alive and enabled, and skipped once a pull has succeeded
        // this tick.
        if (!this.level().isClientSide() && this.isAlive() && this.isEnabled() && !consumedItemThisFrame) {
            if (this.suckInItems()) {
                this.consumedItemThisFrame = true;
                this.setChanged();
            }
        }
    }

    public boolean suckInItems() {

        // Loose items are searched only when this shared pull returns false.
        if (GoldenHopperBlockEntity.suckInItems(this.level(), this)) {
            return true;
        }

        // Grows the box by 0.25 on each side in X and Z only, so a box 1.0 wide becomes 1.5 wide
        // at the same height.
        var aabb = this.getBoundingBox().inflate(0.25D, 0.0D, 0.25D);
        for (var itemEntity : this.level().getEntitiesOfClass(ItemEntity.class, aabb, EntitySelector.ENTITY_STILL_ALIVE)) {
            if (GoldenHopperBlockEntity.addItem(this, itemEntity)) {
                // Stops at the first item entity that yields anything, so at most one entity is
                // absorbed per call.
                return true;
            }
        }
        return false;
    }

    @Override
    protected @NonNull Item getDropItem() {
        return ModItems.GOLDEN_HOPPER_MINECART;
    }

    @Override
    public @NonNull ItemStack getPickResult() {
        return new ItemStack(ModItems.GOLDEN_HOPPER_MINECART);
    }

    @Override
    protected void addAdditionalSaveData(@NonNull ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Keeps a cart disabled by an activator rail disabled after the world is reloaded.
        output.putBoolean("Enabled", this.enabled);
    }

    @Override
    protected void readAdditionalSaveData(@NonNull ValueInput input) {
        super.readAdditionalSaveData(input);
        this.enabled = input.getBooleanOr("Enabled", true);
    }

    @Override
    public @NonNull AbstractContainerMenu createMenu(int syncId, @NonNull Inventory playerInventory) {
        return new GoldenHopperMenu(syncId, playerInventory, this);
    }
}
