package com.pelnoren.chunk.model.guess.game.guessdraw.protoc;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PaletteProto {
    private static final Descriptors.Descriptor internal_static_com_pelnoren_party_PaletteBuf_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_pelnoren_party_PaletteBuf_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_com_pelnoren_party_PaletteHeadBuf_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_pelnoren_party_PaletteHeadBuf_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_com_pelnoren_party_PaletteOperateBuf_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_pelnoren_party_PaletteOperateBuf_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_com_pelnoren_party_PalettePointBuf_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_pelnoren_party_PalettePointBuf_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {"\n\u0010PaletteBuf.proto\u0012\u0012com.haochang.party\"\u009d\u0001\n\nPaletteBuf\u0012-\n\u0001a\u0018\u0001 \u0001(\u000b2\".com.haochang.party.PaletteHeadBuf\u00120\n\u0001b\u0018\u0002 \u0001(\u000b2%.com.haochang.party.PaletteOperateBuf\u0012.\n\u0001c\u0018\u0003 \u0003(\u000b2#.com.haochang.party.PalettePointBuf\"W\n\u000ePaletteHeadBuf\u0012\n\n\u0002id\u0018\u0001 \u0001(\u0004\u0012\t\n\u0001r\u0018\u0002 \u0001(\r\u0012\t\n\u0001t\u0018\u0003 \u0001(\r\u0012\n\n\u0002no\u0018\u0004 \u0001(\r\u0012\u000b\n\u0003uid\u0018\u0005 \u0001(\r\u0012\n\n\u0002pr\u0018\u0006 \u0001(\r\"6\n\u0011PaletteOperateBuf\u0012\u000b\n\u0003pia\u0018\u0001 \u0001(\r\u0012\t\n\u0001r\u0018\u0002 \u0001(\r\u0012\t\n\u0001c\u0018\u0003 \u0001(\r\"'\n\u000fPalettePointBuf\u0012\t\n\u0001x\u0018\u0001 \u0001(\r\u0012\t\n\u0001y\u0018\u0002 \u0001(\rB$\n\u0012com.haochang.chunkB\fPaletteProtoP\u0000b\u0006proto3"};
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0]);
        internal_static_com_pelnoren_party_PaletteBuf_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_com_pelnoren_party_PaletteBuf_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_pelnoren_party_PaletteBuf_descriptor, new String[]{"A", "B", "C"});
        internal_static_com_pelnoren_party_PaletteHeadBuf_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_com_pelnoren_party_PaletteHeadBuf_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_pelnoren_party_PaletteHeadBuf_descriptor, new String[]{"Id", "R", "T", "No", "Uid", "Pr"});
        internal_static_com_pelnoren_party_PaletteOperateBuf_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_com_pelnoren_party_PaletteOperateBuf_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_pelnoren_party_PaletteOperateBuf_descriptor, new String[]{"Pia", "R", "C"});
        internal_static_com_pelnoren_party_PalettePointBuf_descriptor = getDescriptor().getMessageTypes().get(3);
        internal_static_com_pelnoren_party_PalettePointBuf_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_pelnoren_party_PalettePointBuf_descriptor, new String[]{"X", "Y"});
    }

    private PaletteProto() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class PaletteBuf extends GeneratedMessageV3 implements PaletteBufOrBuilder {
        public static final int A_FIELD_NUMBER = 1;
        public static final int B_FIELD_NUMBER = 2;
        public static final int C_FIELD_NUMBER = 3;
        private static final long serialVersionUID = 0L;
        private static final PaletteBuf DEFAULT_INSTANCE = new PaletteBuf();
        private static final Parser<PaletteBuf> PARSER = new AbstractParser<PaletteBuf>() {
            @Override
            public PaletteBuf parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PaletteBuf(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private PaletteHeadBuf head_;
        private PaletteOperateBuf operate_;
        private List<PalettePointBuf> points_;

        // Use PaletteBuf.newBuilder() to construct.
        private PaletteBuf(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private PaletteBuf() {
            points_ = Collections.emptyList();
        }

        private PaletteBuf(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            PaletteHeadBuf.Builder subBuilder = null;
                            if (head_ != null) {
                                subBuilder = head_.toBuilder();
                            }
                            head_ = input.readMessage(PaletteHeadBuf.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(head_);
                                head_ = subBuilder.buildPartial();
                            }
                            break;
                        }
                        case 18: {
                            PaletteOperateBuf.Builder subBuilder = null;
                            if (operate_ != null) {
                                subBuilder = operate_.toBuilder();
                            }
                            operate_ = input.readMessage(PaletteOperateBuf.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(operate_);
                                operate_ = subBuilder.buildPartial();
                            }
                            break;
                        }
                        case 26: {
                            if ((mutable_bitField0_ & 0x00000001) == 0) {
                                points_ = new ArrayList<>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            points_.add(
                                    input.readMessage(PalettePointBuf.parser(), extensionRegistry));
                            break;
                        }
                        default: {
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                if (((mutable_bitField0_ & 0x00000001) != 0)) {
                    points_ = Collections.unmodifiableList(points_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PaletteProto.internal_static_com_pelnoren_party_PaletteBuf_descriptor;
        }

        public static PaletteBuf parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteBuf parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteBuf parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteBuf parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteBuf parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteBuf parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteBuf parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PaletteBuf parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PaletteBuf parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PaletteBuf parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PaletteBuf parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PaletteBuf parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(PaletteBuf prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static PaletteBuf getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<PaletteBuf> parser() {
            return PARSER;
        }

        @Override
        protected Object newInstance(UnusedPrivateParameter unused) {
            return new PaletteBuf();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PaletteProto.internal_static_com_pelnoren_party_PaletteBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    PaletteBuf.class, Builder.class);
        }

        @Override

        public boolean hasA() {
            return this.head_ != null;
        }

        @Override
        public PaletteHeadBuf getA() {
            return this.head_ == null ? PaletteHeadBuf.getDefaultInstance() : this.head_;
        }

        @Override

        public PaletteHeadBufOrBuilder getAOrBuilder() {
            return getA();
        }

        @Override

        public boolean hasB() {
            return this.operate_ != null;
        }

        @Override
        public PaletteOperateBuf getB() {
            return this.operate_ == null ? PaletteOperateBuf.getDefaultInstance() : this.operate_;
        }

        @Override

        public PaletteOperateBufOrBuilder getBOrBuilder() {
            return getB();
        }

        @Override

        public List<PalettePointBuf> getCList() {
            return this.points_;
        }

        @Override

        public List<? extends PalettePointBufOrBuilder> getCOrBuilderList() {
            return this.points_;
        }

        @Override

        public int getCCount() {
            return this.points_.size();
        }

        @Override
        public PalettePointBuf getC(int index) {
            return this.points_.get(index);
        }

        @Override

        public PalettePointBufOrBuilder getCOrBuilder(int index) {
            return this.points_.get(index);
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.head_ != null) {
                output.writeMessage(1, getA());
            }
            if (this.operate_ != null) {
                output.writeMessage(2, getB());
            }
            for (int i = 0; i < this.points_.size(); i++) {
                output.writeMessage(3, this.points_.get(i));
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (this.head_ != null) {
                size += CodedOutputStream.computeMessageSize(1, getA());
            }
            if (this.operate_ != null) {
                size += CodedOutputStream.computeMessageSize(2, getB());
            }
            for (int i = 0; i < this.points_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(3, this.points_.get(i));
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            ///判断是否是PaletteBuf
            if (!(obj instanceof PaletteBuf)) {
                return super.equals(obj);
            }
            PaletteBuf other = (PaletteBuf) obj;

            /////判断head是否有值
            if (hasA() != other.hasA()) {
                return false;
            }
            if (hasA() && !getA().equals(other.getA())) {
                return false;
            }
            /////判断operate是否有值
            if (hasB() != other.hasB()) {
                return false;
            }
            if (hasB() && !getB().equals(other.getB())) {
                return false;
            }
            ///判断points是否相同
            if (!getCList().equals(other.getCList())) {
                return false;
            }
            if (!this.unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            if (hasA()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + getA().hashCode();
            }
            if (hasB()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + getB().hashCode();
            }
            if (getCCount() > 0) {
                hash = 37 * hash + 3;
                hash = 53 * hash + getCList().hashCode();
            }
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override
        public Parser<PaletteBuf> getParserForType() {
            return PARSER;
        }

        @Override
        public PaletteBuf getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements PaletteBufOrBuilder {
            private int bitField0_;
            private PaletteHeadBuf head_;
            private SingleFieldBuilderV3<PaletteHeadBuf, PaletteHeadBuf.Builder, PaletteHeadBufOrBuilder> headBuilder_;
            private PaletteOperateBuf operate_;
            private SingleFieldBuilderV3<PaletteOperateBuf, PaletteOperateBuf.Builder, PaletteOperateBufOrBuilder> operateBuilder_;
            private List<PalettePointBuf> points_ = Collections.emptyList();
            private RepeatedFieldBuilderV3<PalettePointBuf, PalettePointBuf.Builder, PalettePointBufOrBuilder> pointsBuilder_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteBuf_descriptor;
            }

            @Override

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        PaletteBuf.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (PaletteBuf.alwaysUseFieldBuilders) {
                    getPointsFieldBuilder();
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                if (this.headBuilder_ == null) {
                    this.head_ = null;
                } else {
                    this.head_ = null;
                    this.headBuilder_ = null;
                }
                if (this.operateBuilder_ == null) {
                    this.operate_ = null;
                } else {
                    this.operate_ = null;
                    this.operateBuilder_ = null;
                }
                if (this.pointsBuilder_ == null) {
                    this.points_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFFE;
                } else {
                    this.pointsBuilder_.clear();
                }
                return this;
            }

            @Override

            public Descriptors.Descriptor getDescriptorForType() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteBuf_descriptor;
            }

            @Override
            public PaletteBuf getDefaultInstanceForType() {
                return PaletteBuf.getDefaultInstance();
            }

            @Override
            public PaletteBuf build() {
                PaletteBuf result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public PaletteBuf buildPartial() {
                PaletteBuf result = new PaletteBuf(this);
                if (this.headBuilder_ == null) {
                    result.head_ = this.head_;
                } else {
                    result.head_ = this.headBuilder_.build();
                }
                if (this.operateBuilder_ == null) {
                    result.operate_ = this.operate_;
                } else {
                    result.operate_ = this.operateBuilder_.build();
                }
                if (this.pointsBuilder_ == null) {
                    if ((this.bitField0_ & 0x00000001) != 0) {
                        this.points_ = Collections.unmodifiableList(this.points_);
                        this.bitField0_ &= 0xFFFFFFFE;
                    }
                    result.points_ = this.points_;
                } else {
                    result.points_ = this.pointsBuilder_.build();
                }
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof PaletteBuf) {
                    return mergeFrom((PaletteBuf) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(PaletteBuf other) {
                if (other == PaletteBuf.getDefaultInstance()) {
                    return this;
                }
                if (other.hasA()) {
                    mergeA(other.getA());
                }
                if (other.hasB()) {
                    mergeB(other.getB());
                }
                if (this.pointsBuilder_ == null) {
                    if (!other.points_.isEmpty()) {
                        if (this.points_.isEmpty()) {
                            this.points_ = other.points_;
                            this.bitField0_ &= 0xFFFFFFFE;
                        } else {
                            ensurePointsIsMutable();
                            this.points_.addAll(other.points_);
                        }
                        onChanged();
                    }
                } else if (!other.points_.isEmpty()) {
                    if (this.pointsBuilder_.isEmpty()) {
                        this.pointsBuilder_.dispose();
                        this.pointsBuilder_ = null;
                        this.points_ = other.points_;
                        this.bitField0_ &= 0xFFFFFFFE;
                        this.pointsBuilder_ = PaletteBuf.alwaysUseFieldBuilders ? getPointsFieldBuilder() : null;
                    } else {
                        this.pointsBuilder_.addAllMessages(other.points_);
                    }
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PaletteBuf parsedMessage = null;
                try {
                    parsedMessage = PaletteBuf.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PaletteBuf) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override

            public boolean hasA() {
                return (this.headBuilder_ != null || this.head_ != null);
            }

            @Override
            public PaletteHeadBuf getA() {
                if (this.headBuilder_ == null) {
                    return (this.head_ == null) ? PaletteHeadBuf.getDefaultInstance() : this.head_;
                }
                return this.headBuilder_.getMessage();
            }

            public Builder setA(PaletteHeadBuf value) {
                if (this.headBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    this.head_ = value;
                    onChanged();
                } else {
                    this.headBuilder_.setMessage(value);
                }

                return this;
            }

            public Builder setA(PaletteHeadBuf.Builder builderForValue) {
                if (this.headBuilder_ == null) {
                    this.head_ = builderForValue.build();
                    onChanged();
                } else {
                    this.headBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public Builder mergeA(PaletteHeadBuf value) {
                if (this.headBuilder_ == null) {
                    if (this.head_ != null) {
                        this.head_ = PaletteHeadBuf.newBuilder(this.head_).mergeFrom(value).buildPartial();
                    } else {
                        this.head_ = value;
                    }
                    onChanged();
                } else {
                    this.headBuilder_.mergeFrom(value);
                }

                return this;
            }

            public Builder clearA() {
                if (this.headBuilder_ == null) {
                    this.head_ = null;
                    onChanged();
                } else {
                    this.head_ = null;
                    this.headBuilder_ = null;
                }

                return this;
            }

            public PaletteHeadBuf.Builder getABuilder() {
                onChanged();

                return getHeadFieldBuilder().getBuilder();
            }

            @Override

            public PaletteHeadBufOrBuilder getAOrBuilder() {
                if (this.headBuilder_ != null) {
                    return this.headBuilder_.getMessageOrBuilder();
                }
                return (this.head_ == null) ? PaletteHeadBuf.getDefaultInstance() : this.head_;
            }

            private SingleFieldBuilderV3<PaletteHeadBuf, PaletteHeadBuf.Builder, PaletteHeadBufOrBuilder> getHeadFieldBuilder() {
                if (this.headBuilder_ == null) {
                    this.headBuilder_ = new SingleFieldBuilderV3<>(getA(), getParentForChildren(), isClean());

                    this.head_ = null;
                }
                return this.headBuilder_;
            }

            @Override

            public boolean hasB() {
                return (this.operateBuilder_ != null || this.operate_ != null);
            }

            @Override
            public PaletteOperateBuf getB() {
                if (this.operateBuilder_ == null) {
                    return (this.operate_ == null) ? PaletteOperateBuf.getDefaultInstance() : this.operate_;
                }
                return this.operateBuilder_.getMessage();
            }

            public Builder setB(PaletteOperateBuf value) {
                if (this.operateBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    this.operate_ = value;
                    onChanged();
                } else {
                    this.operateBuilder_.setMessage(value);
                }

                return this;
            }

            public Builder setB(PaletteOperateBuf.Builder builderForValue) {
                if (this.operateBuilder_ == null) {
                    this.operate_ = builderForValue.build();
                    onChanged();
                } else {
                    this.operateBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public Builder mergeB(PaletteOperateBuf value) {
                if (this.operateBuilder_ == null) {
                    if (this.operate_ != null) {
                        this.operate_ = PaletteOperateBuf.newBuilder(this.operate_).mergeFrom(value).buildPartial();
                    } else {
                        this.operate_ = value;
                    }
                    onChanged();
                } else {
                    this.operateBuilder_.mergeFrom(value);
                }

                return this;
            }

            public Builder clearB() {
                if (this.operateBuilder_ == null) {
                    this.operate_ = null;
                    onChanged();
                } else {
                    this.operate_ = null;
                    this.operateBuilder_ = null;
                }

                return this;
            }

            public PaletteOperateBuf.Builder getBBuilder() {
                onChanged();

                return getOperateFieldBuilder().getBuilder();
            }

            @Override
            public PaletteOperateBufOrBuilder getBOrBuilder() {
                if (this.operateBuilder_ != null) {
                    return this.operateBuilder_.getMessageOrBuilder();
                }
                return (this.operate_ == null) ? PaletteOperateBuf.getDefaultInstance() : this.operate_;
            }

            private SingleFieldBuilderV3<PaletteOperateBuf, PaletteOperateBuf.Builder, PaletteOperateBufOrBuilder> getOperateFieldBuilder() {
                if (this.operateBuilder_ == null) {
                    this.operateBuilder_ = new SingleFieldBuilderV3<>(getB(), getParentForChildren(), isClean());

                    this.operate_ = null;
                }
                return this.operateBuilder_;
            }

            private void ensurePointsIsMutable() {
                if ((this.bitField0_ & 0x00000001) == 0) {
                    this.points_ = new ArrayList<>(this.points_);
                    this.bitField0_ |= 0x00000001;
                }
            }

            @Override

            public List<PalettePointBuf> getCList() {
                if (this.pointsBuilder_ == null) {
                    return Collections.unmodifiableList(this.points_);
                }
                return this.pointsBuilder_.getMessageList();
            }

            @Override
            public int getCCount() {
                if (this.pointsBuilder_ == null) {
                    return this.points_.size();
                }
                return this.pointsBuilder_.getCount();
            }

            @Override

            public PalettePointBuf getC(int index) {
                if (this.pointsBuilder_ == null) {
                    return this.points_.get(index);
                }
                return this.pointsBuilder_.getMessage(index);
            }

            public Builder setC(int index, PalettePointBuf value) {
                if (this.pointsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensurePointsIsMutable();
                    this.points_.set(index, value);
                    onChanged();
                } else {
                    this.pointsBuilder_.setMessage(index, value);
                }

                return this;
            }

            public Builder setC(int index, PalettePointBuf.Builder builderForValue) {
                if (this.pointsBuilder_ == null) {
                    ensurePointsIsMutable();
                    this.points_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    this.pointsBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public Builder addC(PalettePointBuf value) {
                if (this.pointsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensurePointsIsMutable();
                    this.points_.add(value);
                    onChanged();
                } else {
                    this.pointsBuilder_.addMessage(value);
                }

                return this;
            }

            public Builder addC(int index, PalettePointBuf value) {
                if (this.pointsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensurePointsIsMutable();
                    this.points_.add(index, value);
                    onChanged();
                } else {
                    this.pointsBuilder_.addMessage(index, value);
                }

                return this;
            }

            public Builder addC(PalettePointBuf.Builder builderForValue) {
                if (this.pointsBuilder_ == null) {
                    ensurePointsIsMutable();
                    this.points_.add(builderForValue.build());
                    onChanged();
                } else {
                    this.pointsBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public Builder addC(int index, PalettePointBuf.Builder builderForValue) {
                if (this.pointsBuilder_ == null) {
                    ensurePointsIsMutable();
                    this.points_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    this.pointsBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            public Builder addAllC(Iterable<? extends PalettePointBuf> values) {
                if (this.pointsBuilder_ == null) {
                    ensurePointsIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.points_);
                    onChanged();
                } else {
                    this.pointsBuilder_.addAllMessages(values);
                }

                return this;
            }

            public Builder clearC() {
                if (this.pointsBuilder_ == null) {
                    this.points_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFFE;
                    onChanged();
                } else {
                    this.pointsBuilder_.clear();
                }

                return this;
            }

            public Builder removeC(int index) {
                if (this.pointsBuilder_ == null) {
                    ensurePointsIsMutable();
                    this.points_.remove(index);
                    onChanged();
                } else {
                    this.pointsBuilder_.remove(index);
                }

                return this;
            }

            public PalettePointBuf.Builder getCBuilder(int index) {
                return getPointsFieldBuilder().getBuilder(index);
            }

            @Override

            public PalettePointBufOrBuilder getCOrBuilder(int index) {
                if (this.pointsBuilder_ == null) {
                    return this.points_.get(index);
                }
                return this.pointsBuilder_.getMessageOrBuilder(index);
            }

            @Override

            public List<? extends PalettePointBufOrBuilder> getCOrBuilderList() {
                if (this.pointsBuilder_ != null) {
                    return this.pointsBuilder_.getMessageOrBuilderList();
                }
                return Collections.unmodifiableList(this.points_);
            }

            public PalettePointBuf.Builder addCBuilder() {
                return getPointsFieldBuilder().addBuilder(PalettePointBuf.getDefaultInstance());
            }

            public PalettePointBuf.Builder addCBuilder(int index) {
                return getPointsFieldBuilder().addBuilder(index, PalettePointBuf.getDefaultInstance());
            }

            public List<PalettePointBuf.Builder> getCBuilderList() {
                return getPointsFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<PalettePointBuf, PalettePointBuf.Builder, PalettePointBufOrBuilder> getPointsFieldBuilder() {
                if (this.pointsBuilder_ == null) {
                    this.pointsBuilder_ = new RepeatedFieldBuilderV3<>(this.points_, ((this.bitField0_ & 0x00000001) != 0), getParentForChildren(), isClean());

                    this.points_ = null;
                }
                return this.pointsBuilder_;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class PaletteOperateBuf extends GeneratedMessageV3 implements PaletteOperateBufOrBuilder {
        public static final int C_FIELD_NUMBER = 3;
        public static final int PIA_FIELD_NUMBER = 1;
        public static final int R_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0L;
        private static final PaletteOperateBuf DEFAULT_INSTANCE = new PaletteOperateBuf();
        private static final Parser<PaletteOperateBuf> PARSER = new AbstractParser<PaletteOperateBuf>() {
            @Override
            public PaletteOperateBuf parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PaletteOperateBuf(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private int c_;
        private int pia_;
        private int r_;

        // Use PaletteOperateBuf.newBuilder() to construct.
        private PaletteOperateBuf(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private PaletteOperateBuf() {
        }

        private PaletteOperateBuf(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.pia_ = input.readUInt32();
                            break;
                        case 16:
                            this.r_ = input.readUInt32();
                            break;
                        case 24:
                            this.c_ = input.readUInt32();
                            break;
                        default:
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PaletteProto.internal_static_com_pelnoren_party_PaletteOperateBuf_descriptor;
        }

        public static PaletteOperateBuf parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteOperateBuf parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteOperateBuf parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteOperateBuf parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteOperateBuf parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteOperateBuf parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteOperateBuf parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PaletteOperateBuf parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PaletteOperateBuf parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PaletteOperateBuf parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PaletteOperateBuf parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PaletteOperateBuf parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(PaletteOperateBuf prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static PaletteOperateBuf getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<PaletteOperateBuf> parser() {
            return PARSER;
        }

        @Override
        protected Object newInstance(UnusedPrivateParameter unused) {
            return new PaletteOperateBuf();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PaletteProto.internal_static_com_pelnoren_party_PaletteOperateBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    PaletteOperateBuf.class, Builder.class);
        }

        @Override
        public int getPia() {
            return this.pia_;
        }

        @Override
        public int getR() {
            return this.r_;
        }

        @Override
        public int getC() {
            return this.c_;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.pia_ != 0) {
                output.writeUInt32(1, this.pia_);
            }
            if (this.r_ != 0) {
                output.writeUInt32(2, this.r_);
            }
            if (this.c_ != 0) {
                output.writeUInt32(3, this.c_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (this.pia_ != 0) {
                size += CodedOutputStream.computeUInt32Size(1, this.pia_);
            }
            if (this.r_ != 0) {
                size += CodedOutputStream.computeUInt32Size(2, this.r_);
            }
            if (this.c_ != 0) {
                size += CodedOutputStream.computeUInt32Size(3, this.c_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof PaletteOperateBuf)) {
                return super.equals(obj);
            }
            PaletteOperateBuf other = (PaletteOperateBuf) obj;

            if (getPia() != other.getPia()) {
                return false;
            }
            if (getR() != other.getR()) {
                return false;
            }
            if (getC() != other.getC()) {
                return false;
            }
            if (!this.unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + getPia();
            hash = 37 * hash + 2;
            hash = 53 * hash + getR();
            hash = 37 * hash + 3;
            hash = 53 * hash + getC();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override
        public Parser<PaletteOperateBuf> getParserForType() {
            return PARSER;
        }

        @Override
        public PaletteOperateBuf getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements PaletteOperateBufOrBuilder {
            private int c_;
            private int pia_;
            private int r_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteOperateBuf_descriptor;
            }

            @Override

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteOperateBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        PaletteOperateBuf.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (PaletteOperateBuf.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                this.pia_ = 0;

                this.r_ = 0;

                this.c_ = 0;

                return this;
            }

            @Override

            public Descriptors.Descriptor getDescriptorForType() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteOperateBuf_descriptor;
            }

            @Override
            public PaletteOperateBuf getDefaultInstanceForType() {
                return PaletteOperateBuf.getDefaultInstance();
            }

            @Override
            public PaletteOperateBuf build() {
                PaletteOperateBuf result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public PaletteOperateBuf buildPartial() {
                PaletteOperateBuf result = new PaletteOperateBuf(this);
                result.pia_ = this.pia_;
                result.r_ = this.r_;
                result.c_ = this.c_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof PaletteOperateBuf) {
                    return mergeFrom((PaletteOperateBuf) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(PaletteOperateBuf other) {
                if (other == PaletteOperateBuf.getDefaultInstance()) {
                    return this;
                }
                if (other.getPia() != 0) {
                    setPia(other.getPia());
                }
                if (other.getR() != 0) {
                    setR(other.getR());
                }
                if (other.getC() != 0) {
                    setC(other.getC());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PaletteOperateBuf parsedMessage = null;
                try {
                    parsedMessage = PaletteOperateBuf.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PaletteOperateBuf) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public int getPia() {
                return this.pia_;
            }

            public Builder setPia(int value) {
                this.pia_ = value;
                onChanged();
                return this;
            }

            public Builder clearPia() {
                this.pia_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getR() {
                return this.r_;
            }

            public Builder setR(int value) {
                this.r_ = value;
                onChanged();
                return this;
            }

            public Builder clearR() {
                this.r_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getC() {
                return this.c_;
            }

            public Builder setC(int value) {
                this.c_ = value;
                onChanged();
                return this;
            }

            public Builder clearC() {
                this.c_ = 0;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class PaletteHeadBuf extends GeneratedMessageV3 implements PaletteHeadBufOrBuilder {
        public static final int ID_FIELD_NUMBER = 1;
        public static final int NO_FIELD_NUMBER = 4;
        public static final int PR_FIELD_NUMBER = 6;
        public static final int R_FIELD_NUMBER = 2;
        public static final int T_FIELD_NUMBER = 3;
        public static final int UID_FIELD_NUMBER = 5;
        private static final long serialVersionUID = 0L;
        private static final PaletteHeadBuf DEFAULT_INSTANCE = new PaletteHeadBuf();
        private static final Parser<PaletteHeadBuf> PARSER = new AbstractParser<PaletteHeadBuf>() {
            @Override
            public PaletteHeadBuf parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PaletteHeadBuf(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private long id_;
        private int no_;
        private int pr_;
        private int r_;
        private int t_;
        private int uid_;

        // Use PaletteHeadBuf.newBuilder() to construct.
        private PaletteHeadBuf(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private PaletteHeadBuf() {
        }

        private PaletteHeadBuf(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.id_ = input.readUInt64();
                            break;
                        case 16:
                            this.r_ = input.readUInt32();
                            break;
                        case 24:
                            this.t_ = input.readUInt32();
                            break;
                        case 32:
                            this.no_ = input.readUInt32();
                            break;
                        case 40:
                            this.uid_ = input.readUInt32();
                            break;
                        case 48:
                            this.pr_ = input.readUInt32();
                            break;
                        default:
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PaletteProto.internal_static_com_pelnoren_party_PaletteHeadBuf_descriptor;
        }

        public static PaletteHeadBuf parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteHeadBuf parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteHeadBuf parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteHeadBuf parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteHeadBuf parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PaletteHeadBuf parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PaletteHeadBuf parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PaletteHeadBuf parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PaletteHeadBuf parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PaletteHeadBuf parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PaletteHeadBuf parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PaletteHeadBuf parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(PaletteHeadBuf prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static PaletteHeadBuf getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<PaletteHeadBuf> parser() {
            return PARSER;
        }

        @Override
        protected Object newInstance(UnusedPrivateParameter unused) {
            return new PaletteHeadBuf();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PaletteProto.internal_static_com_pelnoren_party_PaletteHeadBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    PaletteHeadBuf.class, Builder.class);
        }

        @Override
        public long getId() {
            return this.id_;
        }

        @Override
        public int getR() {
            return this.r_;
        }

        @Override
        public int getT() {
            return this.t_;
        }

        @Override
        public int getNo() {
            return this.no_;
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        @Override
        public int getPr() {
            return this.pr_;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.id_ != 0L) {
                output.writeUInt64(1, this.id_);
            }
            if (this.r_ != 0) {
                output.writeUInt32(2, this.r_);
            }
            if (this.t_ != 0) {
                output.writeUInt32(3, this.t_);
            }
            if (this.no_ != 0) {
                output.writeUInt32(4, this.no_);
            }
            if (this.uid_ != 0) {
                output.writeUInt32(5, this.uid_);
            }
            if (this.pr_ != 0) {
                output.writeUInt32(6, this.pr_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (this.id_ != 0L) {
                size += CodedOutputStream.computeUInt64Size(1, this.id_);
            }
            if (this.r_ != 0) {
                size += CodedOutputStream.computeUInt32Size(2, this.r_);
            }
            if (this.t_ != 0) {
                size += CodedOutputStream.computeUInt32Size(3, this.t_);
            }
            if (this.no_ != 0) {
                size += CodedOutputStream.computeUInt32Size(4, this.no_);
            }
            if (this.uid_ != 0) {
                size += CodedOutputStream.computeUInt32Size(5, this.uid_);
            }
            if (this.pr_ != 0) {
                size += CodedOutputStream.computeUInt32Size(6, this.pr_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof PaletteHeadBuf)) {
                return super.equals(obj);
            }
            PaletteHeadBuf other = (PaletteHeadBuf) obj;

            if (getId() != other.getId()) {
                return false;
            }
            if (getR() != other.getR()) {
                return false;
            }
            if (getT() != other.getT()) {
                return false;
            }
            if (getNo() != other.getNo()) {
                return false;
            }
            if (getUid() != other.getUid()) {
                return false;
            }
            if (getPr() != other.getPr()) {
                return false;
            }
            if (!this.unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + Internal.hashLong(getId());
            hash = 37 * hash + 2;
            hash = 53 * hash + getR();
            hash = 37 * hash + 3;
            hash = 53 * hash + getT();
            hash = 37 * hash + 4;
            hash = 53 * hash + getNo();
            hash = 37 * hash + 5;
            hash = 53 * hash + getUid();
            hash = 37 * hash + 6;
            hash = 53 * hash + getPr();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override
        public Parser<PaletteHeadBuf> getParserForType() {
            return PARSER;
        }

        @Override
        public PaletteHeadBuf getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements PaletteHeadBufOrBuilder {
            private long id_;
            private int no_;
            private int pr_;
            private int r_;
            private int t_;
            private int uid_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteHeadBuf_descriptor;
            }

            @Override

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteHeadBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        PaletteHeadBuf.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (PaletteHeadBuf.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                this.id_ = 0L;

                this.r_ = 0;

                this.t_ = 0;

                this.no_ = 0;

                this.uid_ = 0;

                this.pr_ = 0;

                return this;
            }

            @Override

            public Descriptors.Descriptor getDescriptorForType() {
                return PaletteProto.internal_static_com_pelnoren_party_PaletteHeadBuf_descriptor;
            }

            @Override
            public PaletteHeadBuf getDefaultInstanceForType() {
                return PaletteHeadBuf.getDefaultInstance();
            }

            @Override
            public PaletteHeadBuf build() {
                PaletteHeadBuf result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public PaletteHeadBuf buildPartial() {
                PaletteHeadBuf result = new PaletteHeadBuf(this);
                result.id_ = this.id_;
                result.r_ = this.r_;
                result.t_ = this.t_;
                result.no_ = this.no_;
                result.uid_ = this.uid_;
                result.pr_ = this.pr_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof PaletteHeadBuf) {
                    return mergeFrom((PaletteHeadBuf) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(PaletteHeadBuf other) {
                if (other == PaletteHeadBuf.getDefaultInstance()) {
                    return this;
                }
                if (other.getId() != 0L) {
                    setId(other.getId());
                }
                if (other.getR() != 0) {
                    setR(other.getR());
                }
                if (other.getT() != 0) {
                    setT(other.getT());
                }
                if (other.getNo() != 0) {
                    setNo(other.getNo());
                }
                if (other.getUid() != 0) {
                    setUid(other.getUid());
                }
                if (other.getPr() != 0) {
                    setPr(other.getPr());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PaletteHeadBuf parsedMessage = null;
                try {
                    parsedMessage = PaletteHeadBuf.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PaletteHeadBuf) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public long getId() {
                return this.id_;
            }

            public Builder setId(long value) {
                this.id_ = value;
                onChanged();
                return this;
            }

            public Builder clearId() {
                this.id_ = 0L;
                onChanged();
                return this;
            }

            @Override
            public int getR() {
                return this.r_;
            }

            public Builder setR(int value) {
                this.r_ = value;
                onChanged();
                return this;
            }

            public Builder clearR() {
                this.r_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getT() {
                return this.t_;
            }

            public Builder setT(int value) {
                this.t_ = value;
                onChanged();
                return this;
            }

            public Builder clearT() {
                this.t_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getNo() {
                return this.no_;
            }

            public Builder setNo(int value) {
                this.no_ = value;
                onChanged();
                return this;
            }

            public Builder clearNo() {
                this.no_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getUid() {
                return this.uid_;
            }

            public Builder setUid(int value) {
                this.uid_ = value;
                onChanged();
                return this;
            }

            public Builder clearUid() {
                this.uid_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getPr() {
                return this.pr_;
            }

            public Builder setPr(int value) {
                this.pr_ = value;
                onChanged();
                return this;
            }

            public Builder clearPr() {
                this.pr_ = 0;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class PalettePointBuf extends GeneratedMessageV3 implements PalettePointBufOrBuilder {
        public static final int X_FIELD_NUMBER = 1;
        public static final int Y_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0L;
        private static final PalettePointBuf DEFAULT_INSTANCE = new PalettePointBuf();
        private static final Parser<PalettePointBuf> PARSER = new AbstractParser<PalettePointBuf>() {
            @Override
            public PalettePointBuf parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PalettePointBuf(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private int x_;
        private int y_;

        // Use PalettePointBuf.newBuilder() to construct.
        private PalettePointBuf(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private PalettePointBuf() {
        }

        private PalettePointBuf(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.x_ = input.readUInt32();
                            break;
                        case 16:
                            this.y_ = input.readUInt32();
                            break;
                        default:
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PaletteProto.internal_static_com_pelnoren_party_PalettePointBuf_descriptor;
        }

        public static PalettePointBuf parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PalettePointBuf parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PalettePointBuf parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PalettePointBuf parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PalettePointBuf parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PalettePointBuf parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PalettePointBuf parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PalettePointBuf parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PalettePointBuf parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PalettePointBuf parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PalettePointBuf parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PalettePointBuf parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(PalettePointBuf prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static PalettePointBuf getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<PalettePointBuf> parser() {
            return PARSER;
        }

        @Override
        protected Object newInstance(UnusedPrivateParameter unused) {
            return new PalettePointBuf();
        }

        @Override

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PaletteProto.internal_static_com_pelnoren_party_PalettePointBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    PalettePointBuf.class, Builder.class);
        }

        @Override
        public int getX() {
            return this.x_;
        }

        @Override
        public int getY() {
            return this.y_;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.x_ != 0) {
                output.writeUInt32(1, this.x_);
            }
            if (this.y_ != 0) {
                output.writeUInt32(2, this.y_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (this.x_ != 0) {
                size += CodedOutputStream.computeUInt32Size(1, this.x_);
            }
            if (this.y_ != 0) {
                size += CodedOutputStream.computeUInt32Size(2, this.y_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof PalettePointBuf)) {
                return super.equals(obj);
            }
            PalettePointBuf other = (PalettePointBuf) obj;

            if (getX() != other.getX()) {
                return false;
            }
            if (getY() != other.getY()) {
                return false;
            }
            if (!this.unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + getX();
            hash = 37 * hash + 2;
            hash = 53 * hash + getY();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override

        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override

        public Parser<PalettePointBuf> getParserForType() {
            return PARSER;
        }

        @Override
        public PalettePointBuf getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements PalettePointBufOrBuilder {
            private int x_;
            private int y_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PaletteProto.internal_static_com_pelnoren_party_PalettePointBuf_descriptor;
            }

            @Override

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PaletteProto.internal_static_com_pelnoren_party_PalettePointBuf_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        PalettePointBuf.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (PalettePointBuf.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                this.x_ = 0;

                this.y_ = 0;

                return this;
            }

            @Override

            public Descriptors.Descriptor getDescriptorForType() {
                return PaletteProto.internal_static_com_pelnoren_party_PalettePointBuf_descriptor;
            }

            @Override
            public PalettePointBuf getDefaultInstanceForType() {
                return PalettePointBuf.getDefaultInstance();
            }

            @Override
            public PalettePointBuf build() {
                PalettePointBuf result = buildPartial();

                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public PalettePointBuf buildPartial() {
                PalettePointBuf result = new PalettePointBuf(this);
                result.x_ = this.x_;
                result.y_ = this.y_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof PalettePointBuf) {
                    return mergeFrom((PalettePointBuf) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(PalettePointBuf other) {
                if (other == PalettePointBuf.getDefaultInstance()) {
                    return this;
                }
                if (other.getX() != 0) {
                    setX(other.getX());
                }
                if (other.getY() != 0) {
                    setY(other.getY());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PalettePointBuf parsedMessage = null;
                try {
                    parsedMessage = PalettePointBuf.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PalettePointBuf) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public int getX() {
                return this.x_;
            }

            public Builder setX(int value) {
                this.x_ = value;
                onChanged();
                return this;
            }

            public Builder clearX() {
                this.x_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getY() {
                return this.y_;
            }

            public Builder setY(int value) {
                this.y_ = value;
                onChanged();
                return this;
            }

            public Builder clearY() {
                this.y_ = 0;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface PaletteBufOrBuilder extends MessageOrBuilder {
        boolean hasA();

        PaletteHeadBuf getA();

        PaletteHeadBufOrBuilder getAOrBuilder();

        boolean hasB();

        PaletteOperateBuf getB();

        PaletteOperateBufOrBuilder getBOrBuilder();

        List<PalettePointBuf> getCList();

        PalettePointBuf getC(int p0);

        int getCCount();

        List<? extends PalettePointBufOrBuilder> getCOrBuilderList();

        PalettePointBufOrBuilder getCOrBuilder(int p0);
    }

    public interface PaletteHeadBufOrBuilder extends MessageOrBuilder {
        long getId();

        int getR();

        int getT();

        int getNo();

        int getUid();

        int getPr();
    }

    public interface PaletteOperateBufOrBuilder extends MessageOrBuilder {
        int getPia();

        int getR();

        int getC();
    }

    public interface PalettePointBufOrBuilder extends MessageOrBuilder {
        int getX();

        int getY();
    }
}
