// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

/** A block position in a world; its type lives in the world's map. */
record BlockImpl(WorldImpl world, int x, int y, int z) implements Block {
    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(int dx, int dy, int dz) {
        return new BlockImpl(world, x + dx, y + dy, z + dz);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public boolean isLiquid() {
        Material t = getType();
        return t == Material.WATER || t == Material.LAVA || t == Material.BUBBLE_COLUMN;
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public BlockData getBlockData() {
        // Always the type's default data; on a server this is the block's own state, such as its
        // facing.
        return getType().createBlockData();
    }
}
