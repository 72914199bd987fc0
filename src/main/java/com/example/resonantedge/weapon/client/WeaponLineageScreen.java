/*
 * Draws a weapon's inheritance history as a tree that can be panned and zoomed. The current item
 * is the root, and each inheritance record becomes a node below the record it names as its parent.
 * The constructor takes a snapshot of the records, looks up each source item, and decides which
 * records show a legacy-echo badge. layoutTree then fills in the parent, depth, span and center
 * arrays, which fit and the render pass both read. Scrolling zooms around the cursor,
 * left-dragging pans, and hovering a node or a skill icon shows a tooltip.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.effect.LegacyEchoParticleHandler;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class WeaponLineageScreen extends Screen {
    private final Screen parent;
    private final ItemStack current;
    private final int mastery;
    private final List<WeaponData.InheritanceRecord> records;
    /**
     * zoom scales tree units to screen pixels, and panX and panY offset the tree origin in screen
     * pixels.
     */
    private double zoom = 1.0;
    private double panX;
    private double panY;
    private boolean dragging;
    /**
     * TOP and viewBottom bound the clipped tree viewport in screen pixels, which leaves 27 pixels
     * at the bottom for the controls line.
     */
    private static final int TOP = 49;
    private int viewBottom() { return this.f_96544_ - 27; }
    /**
     * Index n, where n is records.size(), stands for the root (the current item). parents[i] is
     * always in the range 0..n, and the other arrays have n+1 slots so the root has its own entry.
     */
    private int[] parents;
    private int[] depths;
    private int[] spans;
    private double[] centers;
    private int treeDepth;
    private int levelStep = 98;
    private final List<ItemStack> sourceItems = new java.util.ArrayList<>();
    private final boolean[] echoes = new boolean[6];
    /**
     * This is true only for the first record of each material whose echo the data holds, so each
     * echo badge appears once.
     */
    private final boolean[] grantsEcho;

    private static final String[] MATERIALS = {"wood","stone","iron","gold","diamond","netherite"};
    private static final String[] TYPES = {"wooden_sword","stone_sword","iron_sword","golden_sword","diamond_sword","netherite_sword"};
    private static final int[] COLORS = {0xFF83AA68, 0xFFA9A99A, 0xFF8EB7C6, 0xFFD2B76A, 0xFF70C5CF, 0xFFAC83C1};

    public WeaponLineageScreen(Screen parent, ItemStack current, WeaponData data) {
        super(net.minecraft.network.chat.Component.m_237115_("ui.resonantedge.lineage.title"));
        this.parent = parent; this.current = current.m_41777_(); this.mastery = data.getMasteryLevel();
        this.records = List.copyOf(data.getInheritanceHistory());
        for (var record : this.records) this.sourceItems.add(sourceItem(record));
        for (int i = 0; i < 6; i++) echoes[i] = data.hasLegacyEcho(MATERIALS[i] + "_echo");
        this.grantsEcho = new boolean[this.records.size()];
        boolean[] seen = new boolean[6];
        for (int i = 0; i < this.records.size(); i++) {
            // For example, source types iron, gold and iron, with only the iron echo held, give
            // grantsEcho values true, false and false.
            int material = materialIndex(this.records.get(i).getSourceWeaponType());
            this.grantsEcho[i] = echoes[material] && !seen[material];
            seen[material] = true;
        }
    }

    @Override protected void m_7856_() {
        // Rows are spaced by the tallest node plus a 26-unit gap, with a minimum of 77. For
        // example, a node with an echo and four skills is 117 tall, which gives a step of 143.
        this.levelStep = 77;
        for (int i=0;i<records.size();i++) this.levelStep = Math.max(this.levelStep, nodeHeight(i)+26);
        this.layoutTree();
        this.m_142416_(new StoneButton(this.f_96543_-80,9,70,20,net.minecraft.network.chat.Component.m_237115_("gui.back"),b->this.m_7379_()));
        this.m_142416_(new StoneButton(10,9,70,20,net.minecraft.network.chat.Component.m_237115_("ui.resonantedge.lineage.fit"),b->this.fit()));
        this.fit();
    }
    private void fit() {
        // The zoom that fits spans[n] leaf columns of 110 units and treeDepth+1 rows into the
        // viewport margins, clamped to between 0.05 and 1.5. For example, a width of 400 with 3
        // columns gives 364/330, about 1.10.
        this.zoom = Math.max(0.05, Math.min(1.5, Math.min((this.f_96543_-36.0)/(spans[records.size()]*110.0),
                (this.viewBottom()-(double)TOP-19.0)/(levelStep+treeDepth*(double)levelStep))));
        this.panX=0;this.panY=0;
    }
    @Override public void m_7379_() { this.f_96541_.m_91152_(this.parent); }
    @Override public boolean m_7043_() { return false; }

    /**
     * Lowercases the id and adds the minecraft namespace when none is given. An id that does not
     * parse yields an empty stack.
     */
    static ItemStack sourceItem(WeaponData.InheritanceRecord r) {
        String id = r.getSourceWeaponType().toLowerCase(java.util.Locale.ROOT);
        var loc = net.minecraft.resources.ResourceLocation.m_135820_(id.contains(":") ? id : "minecraft:" + id);
        return loc == null ? ItemStack.f_41583_ : new ItemStack(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(loc));
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        g.m_286007_(()-> renderContents(g,mx,my,pt));
    }

    private void renderContents(GuiGraphics g, int mx, int my, float pt) {
        g.m_280509_(0,0,this.f_96543_,this.f_96544_,0xF0181B1D);
        WeaponArchivePanel.row(g,5,46,this.f_96543_-10,Math.max(12,this.viewBottom()-42),false);
        // The heading is at most 240 wide and shrinks to leave 174 pixels for the two side
        // buttons.
        int tw=Math.min(240,this.f_96543_-174); int tx=(this.f_96543_-tw)/2;
        WeaponArchivePanel.heading(g,tx,7,tw,24);
        UiText.drawBounded(g,this.f_96547_,this.f_96539_.getString(),tx+14,15,tw-28,0xFFE6E0D6,0.9F,false);
        UiText.drawBounded(g,this.f_96547_,net.minecraft.network.chat.Component.m_237115_("ui.resonantedge.lineage.note").getString(),12,35,this.f_96543_-24,0xFFAFA99F,0.72F,false);

        g.m_280588_(8,TOP,this.f_96543_-8,this.viewBottom());
        // The root is centered horizontally 58 pixels down, shifted by the pan. gx and gy are the
        // mouse position in tree units, found by inverting the translate and the scale.
        double ox=this.f_96543_/2.0+panX, oy=58+panY, gx=(mx-ox)/zoom, gy=(my-oy)/zoom;
        int hovered=-1; String hoveredSkill=null;

        g.m_280168_().m_85836_(); g.m_280168_().m_85837_(ox,oy,0); g.m_280168_().m_85841_((float)zoom,(float)zoom,1);
        // An x of -47 centers the 94-wide root node on tree x 0.
        node(g,current,-47,0,current.m_41786_().getString(),mastery,false);

        // budget caps the moving runes at 32 per frame, and t is the clock in seconds.
        int budget=32; double t=net.minecraft.Util.m_137550_()/1000.0;
        double left=(8-ox)/zoom,right=(this.f_96543_-8-ox)/zoom,top=(TOP-oy)/zoom,bottom=(this.viewBottom()-oy)/zoom;
        for(int i=0;i<records.size()&&budget>0;i++){
            // Each edge runs from just below the parent node to 3 units above the child. The root
            // node is 51 tall, so its edge starts at 53.
            int p=parents[i];double x1=centers[p],x2=centers[i],y1=depths[p]*levelStep+(p<records.size()?nodeHeight(p)+2:53);double y2=depths[i]*levelStep-3;
            if(y2<top||y1>bottom||Math.max(x1,x2)<left||Math.min(x1,x2)>right) continue;
            for(int k=0;k<2&&budget>0;k++){
                // f cycles from 0 to 1 about every 5.6 seconds. The two runes on an edge are half
                // a cycle apart, and each edge is offset by i*0.137. y moves linearly from the
                // child up to the parent, while x follows a smoothstep curve.
                double f=(t*0.18+k/2.0+i*0.137%1.0)%1.0, a=f*f*(3-2*f);
                double px=x2+(x1-x2)*a,py=y2+(y1-y2)*f;
                if(px<left||px>right||py<top||py>bottom) continue;
                // The opacity fades in and out along the path, and peaks dimmer (75 instead of
                // 175) when the parent is unknown.
                int alpha=(int)((records.get(i).isParentKnown()?175:75)*Math.sin(f*Math.PI));
                rune(g,px,py,i+k,alpha,COLORS[materialIndex(records.get(i).getSourceWeaponType())]);
                budget--;
            }
        }
        for(int i=0;i<records.size();i++){
            int cx=(int)Math.round(centers[i]), y=depths[i]*levelStep; var r=records.get(i);
            if(cx+47<left||cx-47>right||y+nodeHeight(i)<top||y>bottom) continue;
            // A node counts as hovered only while the mouse is inside the clipped viewport, so
            // nodes scrolled under the header do not react.
            ItemStack item=sourceItems.get(i); boolean h=mx>=8&&mx<this.f_96543_-8&&my>=TOP&&my<this.viewBottom()&&gx>=cx-47&&gx<cx+47&&gy>=y&&gy<y+nodeHeight(i); if(h)hovered=i;
            node(g,item,cx-47,y,item.m_41619_()?r.getSourceWeaponType():item.m_41786_().getString(),r.getSourceMasteryLevel(),h);
            g.m_280056_(this.f_96547_,"#"+(i+1),cx-43,y+4,0xFF8D858F,false);
            // Badges stack below the 49-unit node body in the same order and sizes that nodeHeight
            // assumes.
            int y0 = y+49;
            if(grantsEcho[i]) {
                drawEchoBadge(g,cx-47,y0,materialIndex(r.getSourceWeaponType()));
                y0 += 22;
            }
            if(!r.getInheritedSkills().isEmpty()) {
                String s=drawSkillBadge(g,cx-47,y0,r.getInheritedSkills(),gx,gy,h);
                if(s!=null) hoveredSkill=s;
            }
        }
        if(records.isEmpty()) g.m_280653_(this.f_96547_,net.minecraft.network.chat.Component.m_237115_("ui.resonantedge.lineage.empty"),0,85,0xFFABA3AE);
        g.m_280168_().m_85849_(); g.m_280618_();
        UiText.drawBounded(g,this.f_96547_,net.minecraft.network.chat.Component.m_237115_("ui.resonantedge.lineage.controls").getString(),12,this.f_96544_-19,this.f_96543_-24,0xFFAAA49C,0.75F,false);
        super.m_88315_(g,mx,my,pt);
        // A hovered skill takes priority over the node tooltip, and falls back to the raw id when
        // it has no definition.
        if(hoveredSkill!=null){ var def=com.example.resonantedge.weapon.skill.SkillManager.getSkillDefinition(hoveredSkill); g.m_280666_(this.f_96547_,java.util.List.of(net.minecraft.network.chat.Component.m_237113_(def==null?hoveredSkill:def.getName()),net.minecraft.network.chat.Component.m_237115_("ui.resonantedge.lineage.transferred_skill")),mx,my); }
        else if(hovered>=0) g.m_280666_(this.f_96547_,InheritanceTooltip.lines(records.get(hovered)),mx,my);
    }
    private void layoutTree() {
        int n=records.size(); parents=new int[n]; depths=new int[n+1]; spans=new int[n+1]; centers=new double[n+1];
        // A parent index counts only if it is above i and below n; otherwise the record hangs from
        // the root. Since parents always come later, each span is complete before it is added
        // upward. For example, with n=3, where records 0 and 1 have parent 2 and record 2 has an
        // invalid parent, spans become 1, 1, 2, 2.
        for(int i=0;i<n;i++){int p=records.get(i).getParentIndex(); parents[i]=(p>i&&p<n)?p:n; spans[i]=Math.max(1,spans[i]); spans[parents[i]]+=spans[i];}
        spans[n]=Math.max(1,spans[n]); treeDepth=0;
        var kids=new java.util.ArrayList<java.util.List<Integer>>(); for(int i=0;i<=n;i++)kids.add(new java.util.ArrayList<>());
        for(int i=0;i<n;i++)kids.get(parents[i]).add(i);
        // The loop walks from the root down through the indices, placing each node's children from
        // left to right in slots 110 units per span wide. Continuing the example, record 2 centers
        // at 0, and records 0 and 1 center at -55 and 55.
        for(int node=n;node>=0;node--){ double x=centers[node]-spans[node]*55.0; for(int c:kids.get(node)){ centers[c]=x+spans[c]*55.0; x+=spans[c]*110.0; depths[c]=depths[node]+1; treeDepth=Math.max(treeDepth,depths[c]);} }
    }
    /**
     * Strips the minecraft namespace and matches vanilla sword ids. Anything else maps to index 5.
     */
    private static int materialIndex(String id){String s=id.toLowerCase(Locale.ROOT).replace("minecraft:",""); for(int i=0;i<TYPES.length;i++) if(TYPES[i].equals(s)) return i; return 5;}
    /**
     * Stone (index 1) formats its value as 0.05; every other material formats it as 5.
     */
    private Component bonus(int i){ String v=i==1?String.format(Locale.ROOT,"%.2f",0.05):String.format(Locale.ROOT,"%.0f",5.0); return Component.m_237110_("ui.resonantedge.lineage.bonus."+MATERIALS[i],v); }
    /**
     * Fills one pixel for each '#' in the glyph rows at 0.6 scale, placing the alpha in the top
     * byte over the color's RGB.
     */
    private void rune(GuiGraphics g,double x,double y,int variant,int alpha,int color){var m=WeaponRuneAlphabet.get(variant);g.m_280168_().m_85836_();g.m_280168_().m_85837_(x-1.5,y-2.1,0);g.m_280168_().m_85841_(.6F,.6F,1);for(int yy=0;yy<m.length;yy++)for(int xx=0;xx<m[yy].length();xx++)if(m[yy].charAt(xx)=='#')g.m_280509_(xx,yy,xx+1,yy+1,(alpha<<24)|(color&0xFFFFFF));g.m_280168_().m_85849_();}

    /**
     * The height is 51, plus 22 for an echo badge, plus 22 for each row of up to three skills. For
     * example, four skills make two rows.
     */
    private int nodeHeight(int index){int skills=records.get(index).getInheritedSkills().size();return 51+(grantsEcho[index]?22:0)+((skills+2)/3)*22;}

    /**
     * Places three icons per row at a 24-pixel pitch and centers a partial row. For example, four
     * skills give offsets of 11 and 35. Hover is tested in tree units only while the node itself
     * is hovered, and the method returns the last hovered skill id or null.
     */
    private String drawSkillBadge(GuiGraphics g,int x,int y,List<String> skills,double mx,double my,boolean row){int rows=(skills.size()+2)/3;WeaponArchivePanel.row(g,x,y,94,rows*22+2,false);String hover=null;for(int i=0;i<skills.size();i++){int r=i/3,n=Math.min(3,skills.size()-r*3);int bx=x+(94-n*24)/2+i%3*24,by=y+3+r*22;boolean h=row&&mx>=bx&&mx<bx+20&&my>=by&&my<by+20;WeaponArchivePanel.row(g,bx,by,20,20,h);g.m_280262_();var icon=SkillIconTextures.get(skills.get(i));if(icon!=null){com.mojang.blaze3d.systems.RenderSystem.enableBlend();g.m_280163_(icon,bx+2,by+2,0,0,16,16,16,16);}else WeaponArchivePanel.diamond(g,bx+10,by+10,0xFF84758D);if(h)hover=skills.get(i);}return hover;}

    private void drawEchoBadge(GuiGraphics g,int x,int y,int material){WeaponArchivePanel.row(g,x,y,94,24,false);LegacyEchoParticleHandler.renderSoulEmblem(g,x+4,y+6,COLORS[material],net.minecraft.Util.m_137550_()/1000.0);UiText.drawBounded(g,this.f_96547_,bonus(material).getString(),x+18,y+9,71,COLORS[material],0.62F,false);}

    private final class StoneButton extends Button { StoneButton(int x,int y,int w,int h,net.minecraft.network.chat.Component t,net.minecraft.client.gui.components.Button.OnPress p){super(x,y,w,h,t,p,net.minecraft.client.gui.components.Button.f_252438_);}
     @Override protected void m_87963_(GuiGraphics g,int mx,int my,float pt){WeaponArchivePanel.row(g,this.m_252754_(),this.m_252907_(),this.m_5711_(),this.m_93694_(),this.m_198029_());UiText.drawBounded(g,WeaponLineageScreen.this.f_96547_,this.m_6035_().getString(),this.m_252754_()+6,this.m_252907_()+6,this.m_5711_()-12,0xFFD7D0C5,0.8F,false);}}
    /**
     * The 16-pixel item icon starts at x+39, which centers it in the 94-wide panel.
     */
    private void node(GuiGraphics g,ItemStack item,int x,int y,String name,int level,boolean hover){WeaponArchivePanel.row(g,x,y,94,51,hover);g.m_280480_(item,x+39,y+5);UiText.drawBounded(g,this.f_96547_,name,x+5,y+25,84,0xFFE0DAD0,0.75F,false);g.m_280137_(this.f_96547_,"Lv. "+level,x+47,y+38,0xFFADA1BA);}
    /**
     * Outside the viewport, scrolling passes to the superclass. Inside, the pan is rescaled so the
     * tree point under the cursor stays fixed while the zoom is clamped to between 0.05 and 3.
     */
    @Override public boolean m_6050_(double mx,double my,double sx){if(my<(double)TOP||my>=viewBottom())return super.m_6050_(mx,my,sx);double old=zoom; zoom=Math.max(0.05,Math.min(3,zoom*Math.pow(1.15,sx))); double r=zoom/old; panX=mx-this.f_96543_/2.0-(mx-this.f_96543_/2.0-panX)*r; panY=my-(58)-(my-(58)-panY)*r; return true;}
    /**
     * Widgets get the click first. Only a left click inside the viewport starts a drag.
     */
    @Override public boolean m_6375_(double mx,double my,int b){if(super.m_6375_(mx,my,b))return true; if(b==0&&my>=TOP&&my<viewBottom()){dragging=true;return true;}return false;}
    @Override public boolean m_7979_(double mx,double my,int b,double dx,double dy){if(dragging&&b==0){panX+=dx;panY+=dy;return true;}return super.m_7979_(mx,my,b,dx,dy);}
    /**
     * Releasing any button ends the drag.
     */
    @Override public boolean m_6348_(double mx,double my,int b){dragging=false;return super.m_6348_(mx,my,b);}
}
