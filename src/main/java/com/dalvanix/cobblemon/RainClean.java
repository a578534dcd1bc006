/*
 * Mod entry point that wires the cleaner's settings into NeoForge and writes their state to the
 * log. The constructor registers the COMMON config spec and two listeners: commonSetup on the mod
 * event bus and, by registering this instance, onServerStarting on the game event bus. Both
 * handlers only read config values and log them.
 */
package com.dalvanix.cobblemon;

import com.mojang.logging.LogUtils;
import com.dalvanix.cobblemon.config.PokemonCleanerConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(RainClean.MODID)
public class RainClean {
    // 定义模组ID，这是Minecraft识别模组的唯一标识
    public static final String MODID = "rainclean";
    
    // 直接引用slf4j日志记录器
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The config is registered here, before either handler can run, because both handlers call
     * get() on its values.
     */
    public RainClean(IEventBus modEventBus, ModContainer modContainer) {
        // 注册配置文件
        modContainer.registerConfig(ModConfig.Type.COMMON, PokemonCleanerConfig.SPEC);

        // 注册通用设置方法到模组事件总线
        modEventBus.addListener(this::commonSetup);

        // 注册我们本身以接收服务器和游戏事件
        NeoForge.EVENT_BUS.register(this);

        LOGGER.info("RainClean mod 初始化完成，配置已注册");
    }

    // 通用设置方法，在模组加载过程中的通用设置阶段被调用
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("HELLO FROM COMMON SETUP");
        LOGGER.info("宝可梦清理系统初始化完成");
        
        // 输出配置信息到日志
        // The next log converts ticks to minutes by dividing by 1200 (20 ticks × 60 s). This
        // truncates: 6000 gives 5, and the 100 minimum gives 0.
        LOGGER.info("清理间隔: {} ticks ({}分钟)", 
            PokemonCleanerConfig.CONFIG.cleanInterval.get(),
            PokemonCleanerConfig.CONFIG.cleanInterval.get() / 1200L);
        LOGGER.info("保护闪光宝可梦: {}", PokemonCleanerConfig.CONFIG.protectShinyPokemon.get());
        LOGGER.info("白名单种类: {}", PokemonCleanerConfig.CONFIG.whitelistedSpecies.get());
    }

    // 服务器启动事件监听器，在服务器启动时被调用
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
        LOGGER.info("宝可梦清理系统已启动");
        // The enabled flag is turned into an enabled or disabled label for the log; this handler
        // starts no cleaning itself.
        LOGGER.info("宝可梦清理器状态: {}", PokemonCleanerConfig.CONFIG.enableCleaner.get() ? "已启用" : "已禁用");
    }
}
