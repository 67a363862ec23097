/*
 * Defines a creeper-like hostile mob whose fuse counter moves up or down each tick by a synced
 * state value, and which explodes when the counter reaches the fuse length. Using the matching
 * item on it, or loading saved NBT with "ignited", sets a synced flag that pins the state at 1.
 * Lightning sets a powered flag that doubles the blast radius and lets it cause one special drop
 * from another mob of this class it kills. The explosion removes the mob and leaves a cloud
 * carrying its active effects, and the client reads the counter pair through
 * getCreeperFlashIntensity.
 */
package mod.acgaming.smava.entity;

import java.util.Collection;

import mod.acgaming.smava.entity.ai.goal.SmavaCreeperSwellGoal;
import mod.acgaming.smava.init.SmavaRegistry;

import net.minecraft.entity.AreaEffectCloudEntity;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.IChargeableMob;
import net.minecraft.entity.ai.attributes.AttributeModifierMap;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.entity.ai.goal.HurtByTargetGoal;
import net.minecraft.entity.ai.goal.LookAtGoal;
import net.minecraft.entity.ai.goal.LookRandomlyGoal;
import net.minecraft.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.entity.ai.goal.NearestAttackableTargetGoal;
import net.minecraft.entity.ai.goal.SwimGoal;
import net.minecraft.entity.ai.goal.WaterAvoidingRandomWalkingGoal;
import net.minecraft.entity.effect.LightningBoltEntity;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.passive.CatEntity;
import net.minecraft.entity.passive.OcelotEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.ForgeEventFactory;

@OnlyIn(
        value = Dist.CLIENT,
        _interface = IChargeableMob.class)
public class SmavaCreeperEntity extends MonsterEntity implements IChargeableMob
{
    /**
     * Synced entity data: STATE is added to the fuse counter each tick (-1 rewinds, 1 advances),
     * POWERED drives the doubled blast, and IGNITED forces the state to 1.
     */
    private static final DataParameter<Integer> STATE = EntityDataManager.func_187226_a(SmavaCreeperEntity.class, DataSerializers.field_187192_b);
    private static final DataParameter<Boolean> POWERED = EntityDataManager.func_187226_a(SmavaCreeperEntity.class, DataSerializers.field_187198_h);
    private static final DataParameter<Boolean> IGNITED = EntityDataManager.func_187226_a(SmavaCreeperEntity.class, DataSerializers.field_187198_h);
    /**
     * Counter value from the previous tick, kept so flash intensity can interpolate between ticks.
     */
    private int lastActiveTime;
    private int timeSinceIgnited;
    /**
     * Fuse length in ticks and base blast radius; both are overwritten from NBT when the keys are
     * present.
     */
    private int fuseTime = 20;
    private int explosionRadius = 6;
    /**
     * Count of skull drops this mob has caused; ableToCauseSkullDrop limits it to one.
     */
    private int droppedSkulls;

    public SmavaCreeperEntity(final EntityType<? extends SmavaCreeperEntity> type, final World worldIn)
    {
        super(type, worldIn);
    }

    public static AttributeModifierMap.MutableAttribute registerAttributes()
    {
        // Starts from the monster attribute map and sets one attribute to 0.5, returning the
        // builder.
        return MonsterEntity.func_234295_eP_().func_233815_a_(Attributes.field_233821_d_, 0.5D);
    }

    protected void func_184651_r()
    {
        // Lower numbers run first, so swimming and the swell goal take precedence over fleeing
        // cats, melee and wandering.
        this.field_70714_bg.func_75776_a(1, new SwimGoal(this));
        this.field_70714_bg.func_75776_a(2, new SmavaCreeperSwellGoal(this));
        this.field_70714_bg.func_75776_a(3, new AvoidEntityGoal<>(this, OcelotEntity.class, 6.0F, 1.0D, 1.2D));
        this.field_70714_bg.func_75776_a(3, new AvoidEntityGoal<>(this, CatEntity.class, 6.0F, 1.0D, 1.2D));
        this.field_70714_bg.func_75776_a(4, new MeleeAttackGoal(this, 1.0D, false));
        this.field_70714_bg.func_75776_a(5, new WaterAvoidingRandomWalkingGoal(this, 0.8D));
        this.field_70714_bg.func_75776_a(6, new LookAtGoal(this, PlayerEntity.class, 8.0F));
        this.field_70714_bg.func_75776_a(6, new LookRandomlyGoal(this));
        // The second selector picks targets: nearest player first, then whatever hurt it.
        this.field_70715_bh.func_75776_a(1, new NearestAttackableTargetGoal<>(this, PlayerEntity.class, true));
        this.field_70715_bh.func_75776_a(2, new HurtByTargetGoal(this));
    }

    public int func_82143_as()
    {
        // Returns 3 with no target, otherwise 3 plus the truncated value of func_110143_aJ() minus
        // one; for example 20.0 gives 3 + 19 = 22.
        return this.func_70638_az() == null ? 3 : 3 + (int) (this.func_110143_aJ() - 1.0F);
    }

    public boolean func_225503_b_(float distance, float damageMultiplier)
    {
        boolean flag = super.func_225503_b_(distance, damageMultiplier);
        // The compound assignment truncates to int, e.g. a distance of 3 adds 4.5 and the counter
        // keeps 4.
        this.timeSinceIgnited += distance * 1.5F;

        // Caps the counter at five ticks short of the fuse, 15 with the default 20, so a fall
        // alone never sets off the explosion.
        if (this.timeSinceIgnited > this.fuseTime - 5)
        {
            this.timeSinceIgnited = this.fuseTime - 5;
        }

        return flag;
    }

    protected void func_70088_a()
    {
        // The parent registers its own data first; the defaults here leave the mob idle, unpowered
        // and unignited.
        super.func_70088_a();
        this.field_70180_af.func_187214_a(STATE, -1);
        this.field_70180_af.func_187214_a(POWERED, false);
        this.field_70180_af.func_187214_a(IGNITED, false);
    }

    public void func_213281_b(CompoundNBT compound)
    {
        super.func_213281_b(compound);

        // "powered" is written only when true, and reading a missing key gives false.
        if (this.field_70180_af.func_187225_a(POWERED))
        {
            compound.func_74757_a("powered", true);
        }

        compound.func_74777_a("Fuse", (short) this.fuseTime);
        // The byte cast keeps only the low eight bits of the radius.
        compound.func_74774_a("ExplosionRadius", (byte) this.explosionRadius);
        compound.func_74757_a("ignited", this.hasIgnited());
    }

    public void func_70037_a(CompoundNBT compound)
    {
        super.func_70037_a(compound);
        this.field_70180_af.func_187227_b(POWERED, compound.func_74767_n("powered"));

        // When the key check fails, the field keeps its default (20 or 6).
        if (compound.func_150297_b("Fuse", 99))
        {
            this.fuseTime = compound.func_74765_d("Fuse");
        }

        if (compound.func_150297_b("ExplosionRadius", 99))
        {
            this.explosionRadius = compound.func_74771_c("ExplosionRadius");
        }

        // Goes through ignite() so the synced flag is set and the next tick forces the state to 1.
        if (compound.func_74767_n("ignited"))
        {
            this.ignite();
        }
    }

    public void func_70071_h_()
    {
        if (this.func_70089_S())
        {
            // Saves the old counter before it changes, so interpolation has a start and an end
            // value.
            this.lastActiveTime = this.timeSinceIgnited;

            // Once ignited, the state is reset to 1 every tick, so nothing else can make it
            // rewind.
            if (this.hasIgnited())
            {
                this.setCreeperState(1);
            }

            int state = this.getCreeperState();

            // The fuse sound plays only on the tick swelling starts from zero.
            if (state > 0 && this.timeSinceIgnited == 0)
            {
                this.func_184185_a(SmavaRegistry.ENTITY_SMAVA_CREEPER_FUSE.get(), 1.0F, 1.0F);
            }

            // State -1 counts down and is clamped at zero below; state 1 counts up, so with fuse
            // 20 the mob explodes after 20 ticks of swelling.
            this.timeSinceIgnited += state;

            if (this.timeSinceIgnited < 0)
            {
                this.timeSinceIgnited = 0;
            }

            if (this.timeSinceIgnited >= this.fuseTime)
            {
                // Clamps to the fuse length before exploding so the flash value does not run past
                // it.
                this.timeSinceIgnited = this.fuseTime;
                this.explode();
            }
        }

        // The parent tick runs after the fuse logic, including on ticks where explode() has
        // removed the mob.
        super.func_70071_h_();
    }

    protected SoundEvent func_184601_bQ(DamageSource damageSourceIn)
    {
        return SmavaRegistry.ENTITY_SMAVA_CREEPER_HURT.get();
    }

    /**
     * Uses the same hurt sound as func_184601_bQ.
     */
    protected SoundEvent func_184615_bR()
    {
        return SmavaRegistry.ENTITY_SMAVA_CREEPER_HURT.get();
    }

    protected SoundEvent func_184639_G()
    {
        return SmavaRegistry.ENTITY_SMAVA_CREEPER_AMBIENT.get();
    }

    protected float func_70599_aP()
    {
        return 0.5F;
    }

    protected void func_213333_a(DamageSource source, int looting, boolean recentlyHitIn)
    {
        super.func_213333_a(source, looting, recentlyHitIn);
        Entity entity = source.func_76346_g();

        // Runs on the victim: the drop happens only when the killer is another mob of this class
        // that is powered and has not yet caused a drop, and that killer's count is raised first.
        if (entity instanceof SmavaCreeperEntity)
        {
            SmavaCreeperEntity creeperEntity = (SmavaCreeperEntity) entity;

            if (creeperEntity.ableToCauseSkullDrop())
            {
                creeperEntity.incrementDroppedSkulls();
                this.func_199703_a(Items.field_196185_dy);
            }
        }
    }

    public boolean func_70652_k(Entity entityIn)
    {
        return true;
    }

    /**
     * Reports the synced POWERED flag, which explode() and ableToCauseSkullDrop also read.
     */
    public boolean func_225509_J__()
    {
        return this.field_70180_af.func_187225_a(POWERED);
    }


    @OnlyIn(Dist.CLIENT)
    public float getCreeperFlashIntensity(float partialTicks)
    {
        // Interpolates from lastActiveTime to timeSinceIgnited by partialTicks and divides by
        // fuseTime - 2; e.g. 9 to 10 at 0.5 with fuse 20 gives 9.5 / 18 ≈ 0.53, and a full fuse
        // gives 20 / 18 ≈ 1.11.
        return MathHelper.func_219799_g(partialTicks, this.lastActiveTime, this.timeSinceIgnited) / (this.fuseTime - 2);
    }

    public int getCreeperState()
    {
        return this.field_70180_af.func_187225_a(STATE);
    }

    public void setCreeperState(int state)
    {
        this.field_70180_af.func_187227_b(STATE, state);
    }

    public void func_241841_a(ServerWorld world, LightningBoltEntity lightning)
    {
        super.func_241841_a(world, lightning);
        // The flag is synced data and saved as "powered", so the doubled radius lasts across
        // reloads.
        this.field_70180_af.func_187227_b(POWERED, true);
    }

    protected ActionResultType func_230254_b_(PlayerEntity playerIn, Hand handIn)
    {
        ItemStack itemStack = playerIn.func_184586_b(handIn);

        if (itemStack.func_77973_b() == Items.field_151033_d)
        {
            // The sound plays on both sides with pitch randomly between 0.8 and 1.2.
            this.field_70170_p.func_184148_a(playerIn, this.func_226277_ct_(), this.func_226278_cu_(), this.func_226281_cx_(), SoundEvents.field_187649_bu, this.func_184176_by(), 1.0F, this.field_70146_Z.nextFloat() * 0.4F + 0.8F);

            // Only when field_72995_K is false does the mob ignite and the held stack lose one
            // durability, with the callback run when the stack breaks.
            if (!this.field_70170_p.field_72995_K)
            {
                this.ignite();
                itemStack.func_222118_a(1, playerIn, (player) -> player.func_213334_d(handIn));
            }

            return ActionResultType.func_233537_a_(this.field_70170_p.field_72995_K);
        }
        else
        {
            return super.func_230254_b_(playerIn, handIn);
        }
    }

    private void explode()
    {
        if (!this.field_70170_p.field_72995_K)
        {
            // Blocks are destroyed only if the mob griefing event allows it; otherwise the blast
            // harms only entities.
            Explosion.Mode mode = ForgeEventFactory.getMobGriefingEvent(this.field_70170_p, this) ? Explosion.Mode.DESTROY : Explosion.Mode.NONE;
            // Powered doubles the radius, so the default 6 becomes 12.
            float multiplier = this.func_225509_J__() ? 2.0F : 1.0F;
            this.field_70729_aU = true;
            this.func_184185_a(SmavaRegistry.ENTITY_SMAVA_CREEPER_BLOW.get(), 1.0F, 1.0F);
            this.field_70170_p.func_217385_a(this, this.func_226277_ct_(), this.func_226278_cu_(), this.func_226281_cx_(), this.explosionRadius * multiplier, mode);
            // The mob is removed before the cloud spawns; the cloud still uses the mob's position
            // and effect list.
            this.func_70106_y();
            this.spawnLingeringCloud();
        }
    }

    private void spawnLingeringCloud()
    {
        Collection<EffectInstance> effects = this.func_70651_bq();

        // No cloud is made when the mob has no active effects.
        if (!effects.isEmpty())
        {
            AreaEffectCloudEntity cloud = new AreaEffectCloudEntity(this.field_70170_p, this.func_226277_ct_(), this.func_226278_cu_(), this.func_226281_cx_());
            // The cloud starts at 2.5 with a 10 wait, its duration is halved, and the per-step
            // change is minus the start value over that halved duration, so the cloud shrinks to
            // nothing as it expires.
            cloud.func_184483_a(2.5F);
            cloud.func_184495_b(-0.5F);
            cloud.func_184485_d(10);
            cloud.func_184486_b(cloud.func_184489_o() / 2);
            cloud.func_184487_c(-cloud.func_184490_j() / cloud.func_184489_o());

            for (EffectInstance effect : effects)
            {
                // Each effect is copied so the cloud does not share instances with the removed
                // mob.
                cloud.func_184496_a(new EffectInstance(effect));
            }

            this.field_70170_p.func_217376_c(cloud);
        }
    }

    public boolean hasIgnited()
    {
        return this.field_70180_af.func_187225_a(IGNITED);
    }

    public void ignite()
    {
        // Nothing in this class sets IGNITED back to false, so an ignited mob always finishes its
        // fuse.
        this.field_70180_af.func_187227_b(IGNITED, true);
    }

    public boolean ableToCauseSkullDrop()
    {
        // True only while powered and before any skull drop, so each powered mob causes at most
        // one.
        return this.func_225509_J__() && this.droppedSkulls < 1;
    }

    public void incrementDroppedSkulls()
    {
        ++this.droppedSkulls;
    }
}
